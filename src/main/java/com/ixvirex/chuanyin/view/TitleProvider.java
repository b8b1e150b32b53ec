/*
 * Supplies a title string for a given position index.
 */
package com.ixvirex.chuanyin.view;

public interface TitleProvider {
    String getTitle(int position);
}
