/*
 * Holds a full-size and a small image URL; either may be null.
 */
package com.lorlara.domain.customsongresolve;

public class SongInfoCustom {
    public String imageUrl;
    public String smallImageUrl;
}
