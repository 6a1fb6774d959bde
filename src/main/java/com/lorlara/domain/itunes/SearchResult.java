/*
 * One search hit, carrying artwork URLs in three sizes named by field.
 */
package com.lorlara.domain.itunes;

public class SearchResult {
    public String artworkUrl100;
    public String artworkUrl60;
    public String artworkUrl30;
}
