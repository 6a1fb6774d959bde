/*
 * Maps an XML response with Simple XML and ignores unknown elements. The result is optional Items
 * holding Item entries, each of which may carry a DetailPageURL; getUrl picks the first usable
 * one.
 */
package com.lorlara.domain.amazon;

import android.text.TextUtils;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class FetchSongResponse {

    @Element(name = "Items", required = false)
    public Items items;

    /**
     * Returns the first non-empty detail page URL in document order. It returns null when Items or
     * its list is absent, or when every entry's URL is empty.
     */
    public String getUrl() {
        if ((items != null) && (items.items != null)) {
            for (Items.Item item : items.items) {
                if (!TextUtils.isEmpty(item.detailPageUrl)) {
                    return item.detailPageUrl;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    @Root(strict = false)
    public static class Items {
        /**
         * With inline set, Item elements sit directly under Items with no wrapping list element.
         */
        @ElementList(entry = "Item", inline = true, required = false)
        public List<Item> items;

        @Root(strict = false)
        public static class Item {

            @Element(name = "DetailPageURL", required = false)
            public String detailPageUrl;
        }
    }
}
