/*
 * Checks that a 5x5 RenderScript box blur spreads one bright pixel into nearby pixels without
 * changing the source. A second operation with the same cache key returns the cached bitmap.
 */
package com.bravadex.android.blur.builder.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bravadex.android.blur.Blur;
import com.bravadex.android.blur.blur.EBlurAlgorithm;
import com.bravadex.android.blur.cache.CacheCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BlurOperationTest {

    @Test
    public void boxBlurSpreadsAPointAndTheCacheAnswersTheSecondTime() {
        // A black 21x21 bitmap with one white pixel in its centre, so any spread of light shows in
        // its neighbours.
        Bitmap source = Bitmap.createBitmap(21, 21, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLACK);
        source.setPixel(10, 10, Color.WHITE);
        final Map<Object, Bitmap> store = new HashMap<>();
        CacheCallback cache = new CacheCallback() {
            @Override
            public Bitmap getCache(Object key) {
                return store.get(key);
            }

            @Override
            public void putCache(Object key, Bitmap bitmap) {
                store.put(key, bitmap);
            }
        };
        Blur blur = Blur.create(RuntimeEnvironment.getApplication());

        Bitmap blurred = blur.newOperation(source).radius(2).algorithm(EBlurAlgorithm.RS_BOX_5x5)
                .cache(cache).cacheKey("k").sync().blur();
        int centre = Color.red(blurred.getPixel(10, 10));
        // Two pixels right of the centre, within radius 2, so some light must reach it, but never
        // more than the centre has.
        int near = Color.red(blurred.getPixel(12, 10));
        assertTrue(centre > 0 && centre < 255);
        assertTrue(near > 0 && near <= centre);
        // The corner is ten pixels from the light, well outside the radius.
        assertEquals(0, Color.red(blurred.getPixel(0, 0)));
        assertEquals(Color.WHITE, source.getPixel(10, 10));

        // This operation sets no radius or algorithm, yet it yields the very same instance, so the
        // result can only come from the cache under key "k".
        assertSame(blurred, blur.newOperation(source).cache(cache).cacheKey("k").sync().blur());
    }
}
