/*
 * A serializable pair of string properties, an access token and a content id, set and read through
 * plain accessors. Either one stays null until it is set.
 */
package com.velneto.app.bean;

import java.io.Serializable;

public class DynamicBody implements Serializable {
    private String accessToken;
    private String contentId;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }
}
