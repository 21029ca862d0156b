// Stand-in for the Umeng social SDK's share service: it keeps the content it is given
// and opens the system share chooser with it, in place of the SDK's share panel.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.sso.SsoConfig;

public class UMSocialService {
    private final SsoConfig config = new SsoConfig();
    private String text, title, link, image;

    public SsoConfig getConfig() {
        return config;
    }

    public void setShareContent(String text) {
        this.text = text;
    }

    public void setShareMedia(BaseShareContent content) {
        if (content.title != null) title = content.title;
        if (content.targetUrl != null) link = content.targetUrl;
        if (content.image != null && content.image.url != null) image = content.image.url;
    }

    public void openShare(Activity activity, boolean forceLogin) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text + " " + link);
        if (image != null) send.putExtra(Intent.EXTRA_STREAM, Uri.parse(image));
        activity.startActivity(Intent.createChooser(send, title));
    }
}
