/*
 * A plain station record whose five public fields decide both equality and the hash code. Being
 * Serializable lets a station travel in an Intent extra or a Bundle.
 */
package com.lorlara.domain;

import com.google.common.base.Objects;

import java.io.Serializable;

public class Station implements Serializable {
    public String name;
    public String imageUrl;
    public String streamingUrl;
    public String lastPlayedUrl;
    public boolean isStationScreenImageAspectFill;

    /**
     * Null fields count as equal to each other through Objects.equal, so two stations with no
     * image URL can still be equal; hashCode uses the same five fields, so equal stations hash
     * alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Station)) return false;

        Station that = (Station) o;

        if (isStationScreenImageAspectFill != that.isStationScreenImageAspectFill) return false;
        if (!Objects.equal(name, that.name)) return false;
        if (!Objects.equal(imageUrl, that.imageUrl)) return false;
        if (!Objects.equal(streamingUrl, that.streamingUrl)) return false;
        return Objects.equal(lastPlayedUrl, that.lastPlayedUrl);

    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name, imageUrl, streamingUrl, lastPlayedUrl, isStationScreenImageAspectFill);
    }
}
