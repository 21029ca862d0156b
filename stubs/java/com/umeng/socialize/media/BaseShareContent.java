// Stand-in for the Umeng social SDK's share content: it keeps what it is given.
package com.umeng.socialize.media;

public class BaseShareContent {
    public String text, title, targetUrl, webSite;
    public UMImage image;

    public void setShareContent(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetUrl(String url) {
        targetUrl = url;
    }

    public void setShareMedia(UMImage image) {
        this.image = image;
    }

    public void setShareImage(UMImage image) {
        this.image = image;
    }

    public void setAppWebSite(String url) {
        webSite = url;
    }
}
