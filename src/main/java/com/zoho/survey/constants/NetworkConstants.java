/*
 * Declares an interface with no members, so implementing it adds no constants or methods.
 */
package com.zoho.survey.constants;

public interface NetworkConstants {
}
