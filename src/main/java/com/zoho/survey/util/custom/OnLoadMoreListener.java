/*
 * Single-method callback interface, onLoadMore, taking no arguments and returning nothing.
 */
package com.zoho.survey.util.custom;

public interface OnLoadMoreListener {
    void onLoadMore();
}
