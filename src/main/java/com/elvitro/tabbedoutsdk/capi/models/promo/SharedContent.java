package com.elvitro.tabbedoutsdk.capi.models.promo;

/**
 * What an asset URL returns for sharing: subject, message, link and an image URL.
 */
public class SharedContent {

    private String subject;
    private String message;
    private String link;
    private String image;

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public String getLink() {
        return link;
    }

    public String getImage() {
        return image;
    }
}
