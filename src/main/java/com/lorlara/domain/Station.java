package com.lorlara.domain;

import java.io.Serializable;

/**
 * Compared by identity: no equals or hashCode.
 */
public class Station implements Serializable {
    public String name;
    public String imageUrl;
    public String streamingUrl;
    public String lastPlayedUrl;
    public boolean isStationScreenImageAspectFill;
}
