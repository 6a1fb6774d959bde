/*
 * Serializable radio configuration holding contact details, ad banner and custom song service
 * URLs, and the station list. isMultiStation is true only when there are two or more stations.
 */
package com.lorlara.domain;

import java.io.Serializable;
import java.util.List;

public class Radio implements Serializable {
    public String contactText;
    public String contactEmail;
    public String contactPhone;
    public String contactWebsite;
    public String adBannerUrl;
    public String customSongServiceUrl;
    public List<Station> stations;

    public boolean isMultiStation() {
        return stations != null && stations.size() > 1;
    }
}
