// Stand-in for the Umeng social SDK's share image: a resource, a bitmap or a link.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    public String url, title, thumb, targetUrl;
    public int resId;
    public Bitmap bitmap;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(String url) {
        thumb = url;
    }

    public void setTargetUrl(String url) {
        targetUrl = url;
    }
}
