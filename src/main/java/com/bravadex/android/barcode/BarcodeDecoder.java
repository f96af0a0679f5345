/*
 * Decodes one frame on the calling thread: the request's rectangle, clipped to the frame, is
 * binarized with a HybridBinarizer and searched by a MultiFormatReader only for the formats
 * formatsOf picks. A missing frame, a non-positive size, a rectangle outside the frame or no code
 * found all give null.
 */
package com.bravadex.android.barcode;

import android.graphics.Rect;

import com.bravadex.android.barcode.decode.DecodeRequest;
import com.bravadex.android.barcode.decode.DecodeResult;
import com.bravadex.android.barcode.decode.DecodeSource;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Decodes a camera frame (YUV, luminance first) with zxing, looking only for the kinds of code the
 * request names, inside its rectangle.
 */
public final class BarcodeDecoder {

    public interface BarcodeDecodeListener {

        boolean onDecodeSuccess(DecodeSource source, DecodeResult result);

        boolean onDecodeFailure(DecodeSource source, DecodeResult result);
    }

    /**
     * @return null when the frame holds no code of the requested kind
     */
    public static DecodeResult decode(DecodeRequest request) {
        if (request.data == null || request.width <= 0 || request.height <= 0) {
            return null;
        }
        // Copied because intersect clips in place, so the request's own rectangle stays unchanged;
        // without a rectangle the whole frame is searched.
        Rect rect = request.rect != null ? new Rect(request.rect) : new Rect(0, 0, request.width, request.height);
        // Example: in a 640x480 frame, (600,400,800,600) clips to (600,400,640,480).
        if (!rect.intersect(0, 0, request.width, request.height)) {
            return null;
        }
        // The clipped crop fits inside the frame, as this source requires; false means the image
        // is not flipped horizontally.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(request.data, request.width,
                request.height, rect.left, rect.top, rect.width(), rect.height(), false);
        MultiFormatReader reader = new MultiFormatReader();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formatsOf(request.barcodeType));
        try {
            // ReaderException covers no code found as well as checksum and format errors.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return new DecodeResult(result);
        } catch (ReaderException e) {
            return null;
        }
    }

    private static Set<BarcodeFormat> formatsOf(BarcodeType type) {
        Set<BarcodeFormat> all = EnumSet.allOf(BarcodeFormat.class);
        // Only QR_CODE and BAR_CODE narrow the set, to the formats BarcodeType.convert maps to
        // them; any other type, ALL included, gets every format.
        if (type == BarcodeType.QR_CODE || type == BarcodeType.BAR_CODE) {
            Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
            for (BarcodeFormat format : all) {
                if (BarcodeType.convert(format) == type) {
                    formats.add(format);
                }
            }
            return formats;
        }
        return all;
    }
}
