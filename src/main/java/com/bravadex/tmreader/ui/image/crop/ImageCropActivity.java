/*
 * Crop screen that takes its inputs from TempStore: a CropCallback, the source bitmap, a maximum
 * crop size and whether the crop window may change. It shows them in a CropContainerView with a
 * fixed aspect ratio. Choosing the one menu item sends the cropped bitmap to the callback, or null
 * if cropping ran out of memory, and pressing back sends null. With no bitmap stored it shows a
 * toast and closes at once.
 */
package com.bravadex.tmreader.ui.image.crop;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.bravadex.android.utils.a.TempStore;
import com.bravadex.tmreader.app.ActionBar;
import com.bravadex.tmreader.app.BaseActionBarActivity;
import com.bravadex.tmreader.ui.image.crop.ui.CropContainerView;
import com.bravadex.tmreader.ui.menu.MenuItem;

/**
 * 裁剪界面
 */
public class ImageCropActivity extends BaseActionBarActivity {
    
    private CropContainerView cropView;
    private CropCallback cropCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSlideScrollEnabled(false);
        super.onCreate(savedInstanceState);
        setWindowBackgroundColor(Color.parseColor("#333333"));
        
        // The callback may be null; the menu handler then just closes, and back sends nothing.
        cropCallback = (CropCallback) TempStore.get("key_listener");
        Bitmap bitmap = (Bitmap) TempStore.get("key_bitmap");
        if (bitmap == null) {
            showToast("图片不能为空");
            finish();
            return;
        }
        
        // Both default to -1 when the keys are absent and are passed to setMaxCropSize as they
        // are.
        int cropWidth = TempStore.getInt("key_crop_width", -1);
        int cropHeight = TempStore.getInt("key_crop_height", -1);
        boolean changeCropSize = TempStore.getBoolean("key_change_crop_size", true);

        cropView = new CropContainerView(this);
        cropView.setFixedAspectRatio(true);
        cropView.setCropWindowChangeEnabled(changeCropSize);
        cropView.setMaxCropSize(cropWidth, cropHeight);
        setContentView(cropView);
        cropView.setImageBitmap(bitmap);
        setActionBarTitle(null);
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
        super.onCreateOptionsMenuItems(actionBar);
        MenuItem item = new MenuItem(this, 0, "选取");
        // Kept open, so choosing it does not close the menu before the crop finishes.
        item.setKeepOpen(true);
        actionBar.addMenuItem(item);
    }

    @Override
    public void onOptionsMenuItemSelected(MenuItem item) {
        if (cropCallback == null || cropView == null) {
            finish();
            return;
        }
        Bitmap bitmap = null;
        try {
            bitmap = cropView.getCroppedImage();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            // Calling it in finally means the callback is always reached, with null when
            // OutOfMemoryError was caught during cropping.
            cropCallback.onCropped(bitmap);
        }
        finish();
    }
    

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (cropCallback != null) {
            // Back counts as a cancel, reported as a null bitmap after the normal back handling.
            cropCallback.onCropped(null);
        }
    }


    public interface CropCallback {
        void onCropped(Bitmap bitmap);
    }
}
