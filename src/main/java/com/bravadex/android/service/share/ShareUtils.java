/*
 * Converts between this module's platform enum and Umeng's SHARE_MEDIA, and draws share cover
 * bitmaps. Only the WeChat, Moments, QQ, QZone, Sina and system entries have counterparts. Other
 * values are logged and map to null. loadCoverBitmap draws a cached network image onto the bundled
 * cover drawable, or starts loading it and returns null so that callers fall back.
 */
package com.bravadex.android.service.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.api.LoadCallback;
import com.bravadex.android.core.imageloader.result.LoadResult;
import com.bravadex.android.service.PlatformConfig;
import com.bravadex.android.service.R;
import com.bravadex.tmreader.app.BaseApplication;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareUtils {
    private static final String TAG = "ShareAgent";

    /**
     * 转换平台。
     * @param platform 平台
     * @return 友盟分享平台
     */
    public static SHARE_MEDIA toShareMedia(PlatformConfig.PLATFORM platform) {
        // A null platform maps to null without logging.
        if (null == platform) {
            return null;
        }
        SHARE_MEDIA share_media = null;
        switch (platform) {
            case WEIXIN:
                share_media = SHARE_MEDIA.WEIXIN;
                break;
            case WEIXIN_CIRCLE:
                share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case QQ:
                share_media = SHARE_MEDIA.QQ;
                break;
            case QZONE:
                share_media = SHARE_MEDIA.QZONE;
                break;
            case SINA:
                share_media = SHARE_MEDIA.SINA;
                break;
            // SYSTEM maps to Umeng's MORE, while this enum's own MORE falls to the default branch.
            case SYSTEM:
                share_media = SHARE_MEDIA.MORE;
                break;
            // CREATE_IMAGE, DINGDING, COPYURL, SAVE_IMAGE and MORE reach here and yield null.
            default:
                Log.e(TAG, "convertPlatform error: " + platform);
                break;
        }
        return share_media;
    }

    /**
     * 转换平台。
     * @param share_media 友盟分享平台
     * @return platform 平台
     */
    public static PlatformConfig.PLATFORM toPlatform(SHARE_MEDIA share_media) {
        // The reverse mapping: unmapped media are logged and give null, and null input returns
        // null.
        if (null == share_media) {
            return null;
        }
        PlatformConfig.PLATFORM platform = null;
        switch (share_media) {
            case WEIXIN:
                platform = PlatformConfig.PLATFORM.WEIXIN;
                break;
            case WEIXIN_CIRCLE:
                platform = PlatformConfig.PLATFORM.WEIXIN_CIRCLE;
                break;
            case QQ:
                platform = PlatformConfig.PLATFORM.QQ;
                break;
            case QZONE:
                platform = PlatformConfig.PLATFORM.QZONE;
                break;
            case SINA:
                platform = PlatformConfig.PLATFORM.SINA;
                break;
            // MORE maps back to SYSTEM, keeping the pair consistent with toShareMedia.
            case MORE:
                platform = PlatformConfig.PLATFORM.SYSTEM;
                break;
            default:
                Log.e(TAG, "convertPlatform error: " + share_media);
                break;
        }
        return platform;
    }

    /**
     * 生成封面图片；图片未缓存时先发起加载并返回null
     */
    public static Bitmap loadCoverBitmap(final String coverUrl, final Runnable loadedAction, final Runnable failedAction) {
        Context context = BaseApplication.getAppContext();
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.miaodu_cover_bg);
        // With no cover drawable there is nothing to draw on, so it returns null without loading
        // the image.
        if (drawable == null) {
            return null;
        }
        Bitmap coverBitmap = ImageLoader.getInstance().getBitmap(coverUrl);
        // On a cache miss, the load runs loadedAction only when the result is loaded and
        // loadedAction is set; otherwise it runs failedAction if given. The method returns null at
        // once either way.
        if (coverBitmap == null) {
            ImageLoader.getInstance().load(coverUrl, new LoadCallback() {
                @Override
                public void onComplete(Object url, LoadResult result) {
                    if (result == null || !result.loaded || loadedAction == null) {
                        if (failedAction != null) {
                            failedAction.run();
                        }
                    } else {
                        loadedAction.run();
                    }
                }
            });
            return null;
        }
        int coverWith = drawable.getIntrinsicWidth();
        int coverHeight = drawable.getIntrinsicHeight();

        // The bitmap is the size of the cover drawable and uses RGB_565, so it has no alpha
        // channel.
        Bitmap bitmap = Bitmap.createBitmap(coverWith, coverHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, coverWith, coverHeight);
        drawable.draw(canvas);

        //把网络图片按封面宽度等比缩放后画到封面上
        float top = coverHeight * 0.4172662f;
        // The image keeps its aspect ratio at full cover width and starts at a fixed fraction of
        // the cover height. Example: for a 200×300 cover, top ≈ 125.2; a 400×600 image scales to
        // height 300, filling 125.2 to 425.2, and the canvas clips what falls below 300.
        float width = coverWith;
        float height = 1f * width * coverBitmap.getHeight() / coverBitmap.getWidth();

        canvas.drawBitmap(coverBitmap, null, new RectF(0f, top, width, height + top), null);
        return bitmap;
    }
}
