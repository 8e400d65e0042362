/*
 * An empty FileProvider subclass whose canonical class name forms the content authority.
 */
package com.zoho.survey.util.common;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider
{

}
