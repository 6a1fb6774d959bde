/*
 * Top-level search reply; results stays null if the JSON lacks it.
 */
package com.lorlara.domain.itunes;

import java.util.List;

public class SearchResponse {
    public List<SearchResult> results;
}
