// Stand-in for the Facebook share SDK, a social service that is not rebuilt here: the share
// dialog. No Facebook app or sign-in is here, so canShow is always false and the app shows its
// own message; show(content, mode) sends nothing.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareContent;

public class ShareDialog {

    public enum Mode {
        AUTOMATIC
    }

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return false;
    }

    public void show(ShareContent content, Mode mode) {
    }
}
