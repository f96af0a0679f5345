/*
 * Turns a bitmap into a circular drawable of a given side. It scales the bitmap to that height
 * with its aspect ratio kept, crops the centred square, and wraps the result in a
 * RoundedBitmapDrawable set to circular.
 */
package com.bravadex.tmreader.business.player.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;

public final class BitmapCropper {

    /**
     * 以正方体中间为基准裁剪，返回<code>Drawable</code>
     */
    public static Drawable cropToSquare(Context context, Bitmap bitmap, int radius) {
        if (context == null || bitmap == null) {
            return null;
        }

        // 先等比缩放
        int actualWidth = (int) ((float) bitmap.getWidth() / bitmap.getHeight() * radius);
        bitmap = Bitmap.createScaledBitmap(bitmap, actualWidth, radius, false);

        // 裁剪
        int cropSide = Math.min(radius, actualWidth);
        int offset = Math.abs(radius - actualWidth) / 2;
        if (radius > actualWidth) {
            bitmap = Bitmap.createBitmap(bitmap, 0, offset, cropSide, cropSide);
        } else if (radius < actualWidth) {
            bitmap = Bitmap.createBitmap(bitmap, offset, 0, cropSide, cropSide);
        }

        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        drawable.setCircular(true);
        return drawable;
    }
}
