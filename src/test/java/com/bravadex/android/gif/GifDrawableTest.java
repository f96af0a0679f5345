/*
 * Builds a 7×9 image in three colours and encodes it as a GIF with the JDK's ImageIO writer. It
 * then decodes the same bytes twice: through GifDrawable to check the size and frame count, and
 * through GifDecoder's static calls to check every pixel. Each decode reads its own stream over
 * the byte array, and the decoder handle opened for rendering is freed at the end.
 */
package com.bravadex.android.gif;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GifDrawableTest {

    @Test
    public void interlacedGifDecodesToItsSizeAndPixels() throws Exception {
        BufferedImage image = new BufferedImage(7, 9, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 7; x++) {
                // A pixel is red where x·(y+1) is a multiple of 3, otherwise green when (x+2y) mod
                // 3 is 1, otherwise blue; for example (1,2) is red, (1,0) is green and (2,0) is
                // blue. With only three colours the GIF palette holds each one exactly, so decoded
                // values can be compared for equality.
                image.setRGB(x, y, (x * y + x) % 3 == 0 ? 0xFF0000 : ((x + 2 * y) % 3 == 1 ? 0x00FF00 : 0x0000FF));
            }
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        // The JDK GIF writer treats any progressive mode other than disabled as interlaced row
        // order, which is what the test name refers to.
        param.setProgressiveMode(ImageWriteParam.MODE_DEFAULT);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageOutputStream stream = ImageIO.createImageOutputStream(out);
        writer.setOutput(stream);
        writer.write(null, new IIOImage(image, null, null), param);
        stream.close();

        GifDrawable drawable = new GifDrawable(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(7, drawable.getIntrinsicWidth());
        assertEquals(9, drawable.getIntrinsicHeight());
        assertEquals(1, drawable.getNumberOfFrames());

        int[] header = new int[5];
        int handle = GifDecoder.openStream(header, new ByteArrayInputStream(out.toByteArray()));
        int[] pixels = new int[7 * 9];
        GifDecoder.renderFrame(pixels, handle, header);
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 7; x++) {
                // getRGB returns opaque ARGB for this image type, so renderFrame must write 0xFF
                // alpha into each pixel, stored row by row at index y*7+x.
                assertEquals("pixel " + x + "," + y, image.getRGB(x, y), pixels[y * 7 + x]);
            }
        }
        GifDecoder.free(handle);
    }
}
