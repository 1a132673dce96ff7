package com.telvolio.webapp.modes;

/**
 * Content to share, also the JSON the page sends:
 * {"title", "content", "imageurl", "targetUrl", "platform", "callbackMethod"}.
 */
public class ShareItem {
    public String title;
    public String content;
    public String imageurl;
    public String targetUrl;
    /** Optional SHARE_MEDIA name; empty opens the picker. */
    public String platform;
    public String callbackMethod;

    /**
     * Lets JSON parsing fill the fields.
     */
    public ShareItem() {
    }

    /**
     * Leaves platform null, which opens the picker.
     */
    public ShareItem(String title, String content, String imageurl, String targetUrl, String callbackMethod) {
        this.title = title;
        this.content = content;
        this.imageurl = imageurl;
        this.targetUrl = targetUrl;
        this.callbackMethod = callbackMethod;
    }
}
