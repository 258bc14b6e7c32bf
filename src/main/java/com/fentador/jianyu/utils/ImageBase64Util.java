/*
 * Turns a base64 image string into a Bitmap by dropping everything up to the first comma when a
 * data-URI header is present, decoding the rest and handing the bytes to BitmapFactory, which
 * returns null for undecodable image data.
 */
package com.fentador.jianyu.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * base64图片转换
 */
public class ImageBase64Util {

    /**
     * @param base64 图片的base64, 可带 "data:image/...;base64," 前缀
     */
    public static Bitmap base64ToBitmap(String base64) {
        if (base64.startsWith("data:")) {
            base64 = base64.substring(base64.indexOf(",") + 1);
        }
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
