/*
 * Shows a bitmap for cropping and returns the result through a listener, reading the bitmap,
 * listener, crop size and a resize flag from ObjectCache, which a caller must fill before starting
 * it. The selection action delivers the cropped bitmap, or null if cropping runs out of memory,
 * and the back key delivers null. After selection the activity finishes itself.
 */
package com.melnetro.android.ui.image.crop;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.bravadex.android.utils.cache.ObjectCache;
import com.melnetro.android.app.ActionBar;
import com.melnetro.android.app.ActionBarBaseActivity;
import com.melnetro.android.ui.menu.ActionMenuItem;
import com.melnetro.android.ui.image.crop.ui.CropImageView;

public class ImageCropActivity extends ActionBarBaseActivity {

    private CropImageView cropView;
    private OnCropListener cropListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentViewFullScreen(false);
        super.onCreate(savedInstanceState);
        // 修改背景色
        this.setWindowBackgroundColor(Color.parseColor("#333333"));

        // The listener may be absent; each later use checks it for null.
        this.cropListener = (OnCropListener) ObjectCache.get("key_listener");

        Bitmap bitmap = (Bitmap) ObjectCache.get("key_bitmap");
        // Without a bitmap cropView stays null, so a later menu selection only finishes.
        if (bitmap == null) {
            this.showToast("图片不能为空");
            this.finish();
        } else {
            // -1 reaches setCropSize unchanged when no size was stored, and resizing defaults to
            // enabled.
            int width = ObjectCache.getInt("key_crop_width", -1);
            int height = ObjectCache.getInt("key_crop_height", -1);
            boolean cropSizeChange = ObjectCache.getBoolean("key_change_crop_size", true);

            this.cropView = new CropImageView(this);
            // The aspect ratio is always fixed, whatever the cached flag says about resizing.
            this.cropView.setFixedAspectRatio(true);
            this.cropView.setCropWindowChangeEnabled(cropSizeChange);
            this.cropView.setCropSize(width, height);
            this.setContentView(cropView);
            this.cropView.setImageBitmap(bitmap);

            this.setActionBarTitle(null);
        }
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
        super.onCreateOptionsMenuItems(actionBar);
        // This is the only item added here, so the selection handler does not check which item was
        // chosen.
        ActionMenuItem item = new ActionMenuItem(this, 0, "选取");
        item.setAlwaysVisible(true);
        actionBar.addMenuItem(item);
    }

    @Override
    public void onOptionsMenuItemSelected(ActionMenuItem item) {
        if(this.cropListener != null && cropView != null){
            Bitmap cropped = null;
            // An OutOfMemoryError leaves cropped null and the finally block still reports it, so
            // in this branch the listener is always called once.
            try{
                cropped = cropView.getCroppedImage();
            }catch(OutOfMemoryError e){
                // 预防oom
                e.printStackTrace();
            }finally{
                this.cropListener.onCropped(cropped);
            }

            this.finish();
        }else{
            this.finish();
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // The listener is told null after the parent's back handling has run.
        if(this.cropListener != null){
            this.cropListener.onCropped(null);
        }
    }

    public interface OnCropListener {
        void onCropped(Bitmap bitmap);
    }
}
