// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), part of the plain stand-in in stubs/com/sina.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public Bitmap bitmap;

    public void setImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
