/*
 * Player card that shows a circular book cover, a play/pause button and an exit button over a
 * background image. init inflates the layout and sends clicks on the cover, play and exit views
 * through one SafeClickListener to the OnPlayViewClickListener set by the host. applyTheme swaps
 * between the day and night drawables. loadCoverImage fetches the cover asynchronously and crops
 * it to a centred circle. setPlaying spins the cover with a rotation animator that is created once
 * and then paused or resumed.
 */
package com.bravadex.reader.menu.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.api.LoadCallback;
import com.bravadex.android.core.imageloader.result.LoadResult;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.tmreader.reader.menu.R;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.bravadex.tmreader.ui.SafeClickListener;

/**
 * 妙读播放界面
 */
public class MiaoduPlayView extends FrameLayout {

    /**
     * Holds the last value passed to applyTheme and is read only inside that method.
     */
    private boolean nightMode;


    private ImageView backgroundView;
    private ImageView coverBgView;
    private ImageView coverView;
    private ImageView coverMaskView;
    private ImageView playView;
    private ImageView exitView;

    private OnPlayViewClickListener viewClickListener;

    /**
     * One listener serves all three buttons and tells them apart by identity; it does nothing
     * while no host listener is set.
     */
    private final View.OnClickListener clickListener = new SafeClickListener() {

        @Override
        public void onValidClick(View v) {
            if (viewClickListener == null) {
                return;
            }
            if (v == coverView) {
                viewClickListener.onCoverClick();
            } else if (v == playView) {
                viewClickListener.onPlayClick();
            } else if (v == exitView) {
                viewClickListener.onExitClick();
            }
        }
    };

    public MiaoduPlayView(Context context) {
        this(context, null);
    }

    public MiaoduPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MiaoduPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_miaodu_play_view, this);
        // Sets wrap-content params so the view sizes to its inflated content.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        backgroundView = (ImageView) findViewById(R.id.background);
        coverBgView = (ImageView) findViewById(R.id.cover_bg);
        coverView = (ImageView) findViewById(R.id.cover);
        coverMaskView = (ImageView) findViewById(R.id.cover_mask);
        playView = (ImageView) findViewById(R.id.play);
        exitView = (ImageView) findViewById(R.id.exit);
        coverView.setOnClickListener(clickListener);
        playView.setOnClickListener(clickListener);
        exitView.setOnClickListener(clickListener);
    }

    /**
     * 应用主题
     */
    public void applyTheme(ThemePalette theme, boolean nightMode) {
        this.nightMode = nightMode;
        // Night mode shows the cover mask and uses the night variants of the cover background and
        // the player background; day mode hides the mask with GONE.
        if (this.nightMode) {
            coverBgView.setImageResource(R.drawable.mini_cover_bg_night);
            coverMaskView.setVisibility(View.VISIBLE);
            backgroundView.setImageResource(R.drawable.miaodu_player_bg_night);
        } else {
            coverBgView.setImageResource(R.drawable.mini_cover_bg);
            coverMaskView.setVisibility(View.GONE);
            backgroundView.setImageResource(R.drawable.miaodu_player_bg);
        }
    }

    /**
     * 设置封面连接
     */
    public void setCoverImageUrl(String imageUrl) {
        // Delegates to loadCoverImage.
        loadCoverImage(imageUrl);
    }

    public void loadCoverImage(String imageUrl) {
        // A null or empty URL is ignored and leaves the current cover as it is.
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        ImageLoader.getInstance().load(imageUrl, new LoadCallback() {

            @Override
            public void onComplete(Object result, LoadResult imageDrawable) {
                // A failed load, or a result without a bitmap, leaves the cover unchanged.
                if (imageDrawable == null || imageDrawable.bitmap == null) {
                    return;
                }

                // 先缩放图片为封面控件大小
                int coverSize = DisplayUtils.dip2px(getContext(), 57);
                // The bitmap is scaled to a height of 57 dp with its aspect ratio kept. At 2x
                // density coverSize is 114 px, so a 300x400 bitmap becomes 85x114 (300/400*114 =
                // 85.5, truncated).
                int bitmapWidth = (int) (((float) imageDrawable.bitmap.getWidth()) / imageDrawable.bitmap.getHeight() * coverSize);
                int bitmapHeight = coverSize;
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(imageDrawable.bitmap, bitmapWidth, bitmapHeight, false);

                // 截取中间正方形图片
                int squreSize = Math.min(bitmapHeight, bitmapWidth);
                // This is the offset of the square crop along the longer side; for 85x114 it is
                // (114-85)/2 = 14, so rows 14 to 98 are kept.
                int valueWidth = Math.abs(bitmapHeight - bitmapWidth) / 2;
                Bitmap finalBitmap = scaledBitmap;
                // When the sides are equal, no crop is needed and the scaled bitmap is used as it
                // is.
                if (bitmapHeight > bitmapWidth) {
                    finalBitmap = Bitmap.createBitmap(scaledBitmap, 0, valueWidth, squreSize, squreSize);
                } else if (bitmapHeight < bitmapWidth) {
                    finalBitmap = Bitmap.createBitmap(scaledBitmap, valueWidth, 0, squreSize, squreSize);
                }

                RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(getResources(), finalBitmap);
                // The circular drawable clips the square bitmap to a circle.
                roundDrawable.setCircular(true);
                coverView.setImageDrawable(roundDrawable);
            }
        });
    }

    /**
     * The animator is created on the first setPlaying(true) and then kept, so later calls resume
     * from the paused angle instead of starting over.
     */
    private ObjectAnimator rotateAnimator;

    /**
     * 开始播放或者停止播放
     */
    public void setPlaying(boolean isPlaying) {
        if (isPlaying) {
            if (rotateAnimator == null) {
                // The cover makes one full turn every 15 seconds at constant speed, repeated
                // without end.
                rotateAnimator = ObjectAnimator.ofFloat(coverView, "rotation", 0, 360.0f);
                rotateAnimator.setDuration(15 * 1000);
                rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
                rotateAnimator.setInterpolator(new LinearInterpolator());
                rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
                rotateAnimator.start();
            } else {
                rotateAnimator.resume();
            }
            // The button shows the pause icon while playing and the play icon while stopped.
            playView.setImageResource(R.drawable.mini_miaodu_pause);
        } else {
            // Stopping before any play has nothing to pause, but the play icon is still set.
            if (rotateAnimator != null) {
                rotateAnimator.pause();
            }
            playView.setImageResource(R.drawable.mini_miaodu_play);
        }
    }

    /**
     * 设置视图点击监听
     */
    public void setOnViewClickListener(OnPlayViewClickListener listener) {
        viewClickListener = listener;
    }

    /**
     * Callbacks for the three tappable views, called from clickListener.
     */
    public interface OnPlayViewClickListener {

        void onCoverClick();

        void onPlayClick();

        void onExitClick();
    }
}
