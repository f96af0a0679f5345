/*
 * Reads a whole GIF into memory, parses it once into full-canvas ARGB frames with their delays,
 * and keeps the result in a static map under an integer handle. openStream or openFd returns that
 * handle and fills the header for frame 0. renderFrame, seekToTime, reset and the position queries
 * then read or move the frame index stored with the handle, and free drops it. Parsing walks the
 * blocks in file order on one canvas: each image is LZW-decoded, drawn, snapshotted, then
 * disposed, so each stored frame is already composed.
 */
package com.bravadex.android.gif;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Decodes a GIF (87a/89a) in Java: every frame is decoded when the GIF is opened and composed on
 * the full canvas as ARGB pixels, honouring transparency, interlacing and the disposal methods.
 * An opened GIF is named by a handle; each renderFrame hands out the next frame and its delay.
 * The header array is filled as width, height, frame count, error code, delay of the frame.
 */
final class GifDecoder {

    /** Delays this short (and 0) are shown at 100 ms, as browsers do. */
    private static final int MIN_DELAY = 20;
    /**
     * Used for any delay below MIN_DELAY; a stored delay of 1 (10 ms) plays at 100 ms.
     */
    private static final int DEFAULT_DELAY = 100;

    /**
     * Maps each handle to its parsed GIF, and every lookup, insert and removal locks this map;
     * handles are counted up from 1.
     */
    private static final Map<Integer, Gif> GIFS = new HashMap<>();
    private static int nextHandle = 1;

    /**
     * One parsed GIF: the screen size, one full-screen pixel array per frame with its delay in ms
     * at the same list position, the playback index and the sum of all delays.
     */
    private static final class Gif {
        int width;
        int height;
        final List<int[]> frames = new ArrayList<>();
        final List<Integer> delays = new ArrayList<>();
        /** The frame the next renderFrame hands out. */
        int index;
        /**
         * Set once at the end of parse; seekToTime wraps positions by it.
         */
        int duration;

        /** Milliseconds from the start to the beginning of frame i. */
        int startOf(int i) {
            // Sums the delays of the frames before i, so with delays 100, 50, 200 frame 2 starts
            // at 150.
            int time = 0;
            for (int f = 0; f < i; f++) {
                time += delays.get(f);
            }
            return time;
        }
    }

    /**
     * Skips offset bytes from the descriptor's current position, then openStream reads the rest to
     * its end.
     */
    static int openFd(int[] header, FileDescriptor fd, long offset) throws IOException {
        FileInputStream in = new FileInputStream(fd);
        if (offset > 0) {
            in.skip(offset);
        }
        return openStream(header, in);
    }

    /**
     * The stream is read and parsed before the lock is taken, so a read or parse failure throws
     * GifIOException and registers nothing; only a parsed GIF gets a handle and fills the header.
     */
    static int openStream(int[] header, InputStream in) throws GifIOException {
        byte[] data;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
        } catch (IOException e) {
            throw new GifIOException("read failed: " + e.getMessage());
        }
        Gif gif = parse(data);
        synchronized (GIFS) {
            int handle = nextHandle++;
            GIFS.put(handle, gif);
            fillHeader(header, gif, 0);
            return handle;
        }
    }

    private static Gif get(int handle) {
        synchronized (GIFS) {
            return GIFS.get(handle);
        }
    }

    /**
     * Slot 3, the error code, is set to 0; failures are thrown as GifIOException instead.
     */
    private static void fillHeader(int[] header, Gif gif, int frame) {
        header[0] = gif.width;
        header[1] = gif.height;
        header[2] = gif.frames.size();
        header[3] = 0;
        header[4] = gif.delays.get(frame);
    }

    /**
     * Copies the next frame into pixels, puts its delay into the header and moves on (after the
     * last frame, back to the first).
     */
    static void renderFrame(int[] pixels, int handle, int[] header) {
        Gif gif = get(handle);
        if (gif == null || pixels == null) {
            return;
        }
        int frame = gif.index;
        // At most width*height ints are copied, so a shorter pixels array gets only the first
        // part; the index then wraps, handing out three frames as 0, 1, 2, 0.
        System.arraycopy(gif.frames.get(frame), 0, pixels, 0, Math.min(pixels.length, gif.width * gif.height));
        fillHeader(header, gif, frame);
        gif.index = (frame + 1) % gif.frames.size();
    }

    static void reset(int handle) {
        Gif gif = get(handle);
        if (gif != null) {
            gif.index = 0;
        }
    }

    /**
     * Frames advance only as they are drawn, so a stopped GIF keeps its place by itself: there is
     * no time left over to save or restore.
     */
    static void saveRemainder(int handle) {
    }

    static void restoreRemainder(int handle) {
    }

    static void free(int handle) {
        synchronized (GIFS) {
            GIFS.remove(handle);
        }
    }

    static int getDuration(int handle) {
        Gif gif = get(handle);
        return gif == null ? 0 : gif.duration;
    }

    /**
     * The start time of the frame shown last.
     */
    static int getCurrentPosition(int handle) {
        Gif gif = get(handle);
        if (gif == null) {
            return 0;
        }
        // Steps one back from the index modulo the frame count: once frame 2 of 3 is handed out
        // the index is 0, and this gives 2.
        int shown = (gif.index + gif.frames.size() - 1) % gif.frames.size();
        return gif.startOf(shown);
    }

    /**
     * Copies the frame showing at position (ms, wrapping around the duration) into pixels.
     */
    static void seekToTime(int handle, int position, int[] pixels) {
        Gif gif = get(handle);
        if (gif == null || pixels == null || gif.duration <= 0) {
            return;
        }
        // With delays 100, 50, 200 (duration 350), position 500 wraps to 150; startOf(1) = 100 and
        // startOf(2) = 150 are both at most 150, so frame 2 is copied.
        int time = position % gif.duration;
        int frame = 0;
        while (frame < gif.frames.size() - 1 && gif.startOf(frame + 1) <= time) {
            frame++;
        }
        System.arraycopy(gif.frames.get(frame), 0, pixels, 0, Math.min(pixels.length, gif.width * gif.height));
        // The index is left after the copied frame, so the next renderFrame continues from there.
        gif.index = (frame + 1) % gif.frames.size();
    }

    // ----------------------------------------------------------------------------- parsing

    private static Gif parse(byte[] d) throws GifIOException {
        // Needs at least the 13 bytes of signature, version and logical screen descriptor; only
        // the letters GIF are checked.
        if (d.length < 13 || d[0] != 'G' || d[1] != 'I' || d[2] != 'F') {
            throw new GifIOException("not a GIF");
        }
        Gif gif = new Gif();
        // The screen size is two little-endian 16-bit values at offsets 6 and 8; the packed byte
        // at 10 says whether a global color table follows and how large it is.
        gif.width = u16(d, 6);
        gif.height = u16(d, 8);
        if (gif.width <= 0 || gif.height <= 0) {
            throw new GifIOException("empty GIF");
        }
        int packed = d[10] & 0xff;
        int pos = 13;
        int[] globalTable = null;
        if ((packed & 0x80) != 0) {
            // The table has 2 to the power of (low three bits + 1) entries of three bytes each: 0
            // gives 2, 7 gives 256.
            int size = 2 << (packed & 7);
            globalTable = colorTable(d, pos, size);
            pos += 3 * size;
        }
        // One canvas, all zero (transparent) at first, carries the composed image from frame to
        // frame.
        int[] canvas = new int[gif.width * gif.height];
        // Graphic control values apply only to the next image and are reset after it.
        int delay = 0;
        int disposal = 0;
        int transparent = -1;
        try {
            // Each block starts with one byte: 0x3B ends the stream, 0x21 starts an extension,
            // 0x2C an image, and any other byte stops parsing with the frames read so far.
            while (pos < d.length) {
                int block = d[pos++] & 0xff;
                if (block == 0x3B) {
                    break;
                } else if (block == 0x21) {
                    int label = d[pos++] & 0xff;
                    // In a graphic control extension pos is at its size byte: flags at pos+1 hold
                    // disposal in bits 2-4 and the transparency flag in bit 0, and the delay at
                    // pos+2 is in hundredths of a second, so 5 becomes 50 ms.
                    if (label == 0xF9) {
                        int flags = d[pos + 1] & 0xff;
                        disposal = (flags >> 2) & 7;
                        delay = u16(d, pos + 2) * 10;
                        transparent = (flags & 1) != 0 ? d[pos + 4] & 0xff : -1;
                    }
                    // Every extension, this one included, is then skipped as a chain of
                    // sub-blocks.
                    pos = skipSubBlocks(d, pos);
                } else if (block == 0x2C) {
                    // The image rectangle is placed on the canvas at left/top; its flags mark a
                    // local table (bit 7) and interlacing (bit 6).
                    int left = u16(d, pos);
                    int top = u16(d, pos + 2);
                    int w = u16(d, pos + 4);
                    int h = u16(d, pos + 6);
                    int flags = d[pos + 8] & 0xff;
                    pos += 9;
                    // A local table replaces the global one for this image only.
                    int[] table = globalTable;
                    if ((flags & 0x80) != 0) {
                        int size = 2 << (flags & 7);
                        table = colorTable(d, pos, size);
                        pos += 3 * size;
                    }
                    // The image's sub-blocks are joined into one LZW stream, and the zero-length
                    // block after them is stepped over.
                    int minCodeSize = d[pos++] & 0xff;
                    ByteArrayOutputStream lzw = new ByteArrayOutputStream();
                    while (d[pos] != 0) {
                        int len = d[pos] & 0xff;
                        lzw.write(d, pos + 1, len);
                        pos += len + 1;
                    }
                    pos++;
                    byte[] indices = decodeLzw(lzw.toByteArray(), minCodeSize, w * h);
                    // For disposal 3 the canvas is saved before drawing so it can be put back
                    // after the snapshot.
                    int[] before = disposal == 3 ? canvas.clone() : null;
                    draw(canvas, gif.width, gif.height, indices, left, top, w, h,
                            (flags & 0x40) != 0, table, transparent);
                    // A copy is stored, so later drawing and disposal do not change it.
                    gif.frames.add(canvas.clone());
                    gif.delays.add(delay < MIN_DELAY ? DEFAULT_DELAY : delay);
                    // Disposal 2 clears the frame's rectangle for the next frame, 3 restores the
                    // saved canvas, and other values leave the canvas as drawn.
                    if (disposal == 2) {
                        clear(canvas, gif.width, gif.height, left, top, w, h);
                    } else if (disposal == 3) {
                        canvas = before;
                    }
                    delay = 0;
                    disposal = 0;
                    transparent = -1;
                } else {
                    break;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // A truncated file keeps the frames read so far.
        }
        // A file that ends before its first complete image is rejected.
        if (gif.frames.isEmpty()) {
            throw new GifIOException("no frames");
        }
        for (int delayOf : gif.delays) {
            gif.duration += delayOf;
        }
        return gif;
    }

    /**
     * Little-endian: bytes 0x40, 0x01 give 320.
     */
    private static int u16(byte[] d, int pos) {
        return (d[pos] & 0xff) | ((d[pos + 1] & 0xff) << 8);
    }

    /**
     * Each sub-block is a length byte and that many bytes; a zero length ends the chain, and the
     * position just after it is returned.
     */
    private static int skipSubBlocks(byte[] d, int pos) {
        while (d[pos] != 0) {
            pos += (d[pos] & 0xff) + 1;
        }
        return pos + 1;
    }

    /**
     * Always 256 entries, so any index byte is in range; entries past size stay 0 (transparent),
     * and each listed color gets full alpha.
     */
    private static int[] colorTable(byte[] d, int pos, int size) {
        int[] table = new int[256];
        for (int i = 0; i < size; i++) {
            int p = pos + 3 * i;
            table[i] = 0xff000000 | ((d[p] & 0xff) << 16) | ((d[p + 1] & 0xff) << 8) | (d[p + 2] & 0xff);
        }
        return table;
    }

    private static void draw(int[] canvas, int cw, int ch, byte[] indices, int left, int top, int w, int h,
                             boolean interlaced, int[] table, int transparent) {
        // With neither a local nor a global table the image is decoded but not drawn.
        if (table == null) {
            return;
        }
        int row = 0;
        int pass = 0;
        // Interlaced rows come in four passes: every 8th row from 0, every 8th from 4, every 4th
        // from 2, every 2nd from 1; for h = 10 decoded rows land on 0, 8, 4, 2, 6, 1, 3, 5, 7, 9.
        int step = interlaced ? 8 : 1;
        for (int i = 0; i < h; i++) {
            int y = top + row;
            if (y < ch) {
                // Pixels outside the canvas are clipped, and a transparent index keeps what the
                // canvas holds.
                for (int x = 0; x < w && left + x < cw; x++) {
                    int index = indices[i * w + x] & 0xff;
                    if (index != transparent) {
                        canvas[y * cw + left + x] = table[index];
                    }
                }
            }
            row += step;
            // A loop because a short image can skip whole passes: with h = 3, row 8 and pass 1's
            // row 4 are both past the end, so pass 2 starts at row 2.
            while (interlaced && row >= h && pass < 3) {
                pass++;
                row = pass == 1 ? 4 : (pass == 2 ? 2 : 1);
                step = pass == 1 ? 8 : (pass == 2 ? 4 : 2);
            }
        }
    }

    /**
     * The rectangle, clipped to the canvas, becomes 0, transparent black.
     */
    private static void clear(int[] canvas, int cw, int ch, int left, int top, int w, int h) {
        for (int y = top; y < top + h && y < ch; y++) {
            for (int x = left; x < left + w && x < cw; x++) {
                canvas[y * cw + x] = 0;
            }
        }
    }

    /**
     * GIF's variable-width LZW: codes grow from minCodeSize + 1 bits up to 12.
     */
    private static byte[] decodeLzw(byte[] data, int minCodeSize, int count) {
        // The output has exactly count entries: extra codes are dropped, and pixels the data falls
        // short of stay index 0.
        byte[] out = new byte[count];
        // Codes below clear stand for themselves, clear resets the table, clear + 1 ends the data,
        // and new entries start at clear + 2; with minCodeSize 2 that is clear 4, end 5, first
        // entry 6, 3-bit codes.
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        // Each entry is a prefix code plus one suffix byte; stack gathers a string in reverse
        // while its chain is walked.
        short[] prefix = new short[4096];
        byte[] suffix = new byte[4096];
        byte[] stack = new byte[4097];
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
        }
        int codeSize = minCodeSize + 1;
        int codeMask = (1 << codeSize) - 1;
        int available = clear + 2;
        int oldCode = -1;
        int first = 0;
        int datum = 0;
        int bits = 0;
        int pos = 0;
        int written = 0;
        while (written < count) {
            // Codes are packed least significant bit first: whole bytes are shifted into datum
            // above the bits held until a code fits.
            if (bits < codeSize) {
                if (pos >= data.length) {
                    break;
                }
                datum |= (data[pos++] & 0xff) << bits;
                bits += 8;
                continue;
            }
            int code = datum & codeMask;
            datum >>= codeSize;
            bits -= codeSize;
            if (code == clear) {
                codeSize = minCodeSize + 1;
                codeMask = (1 << codeSize) - 1;
                available = clear + 2;
                oldCode = -1;
                continue;
            }
            // A code past the next free entry cannot be decoded, so it ends the image like the end
            // code.
            if (code == end || code > available) {
                break;
            }
            // The first code after a clear is a single root byte and adds no entry.
            if (oldCode == -1) {
                first = suffix[code] & 0xff;
                out[written++] = (byte) first;
                oldCode = code;
                continue;
            }
            int inCode = code;
            int top = 0;
            // A code equal to the next free entry is the one being defined now: the previous
            // string plus its own first byte, so that byte is pushed and the chain is walked from
            // oldCode.
            if (code == available) {
                stack[top++] = (byte) first;
                code = oldCode;
            }
            while (code >= clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xff;
            stack[top++] = (byte) first;
            // The new entry is the previous string plus the first byte of this one; at 4096
            // entries the table stops growing.
            if (available < 4096) {
                prefix[available] = (short) oldCode;
                suffix[available] = (byte) first;
                available++;
                // Widths grow when the next free code needs another bit: with 3-bit codes,
                // reaching 8 gives 4-bit codes and mask 7 + 8 = 15, up to 12 bits.
                if ((available & codeMask) == 0 && available < 4096) {
                    codeSize++;
                    codeMask += available;
                }
            }
            oldCode = inCode;
            // Popping the stack gives the string in order, and output stops at count.
            while (top > 0 && written < count) {
                out[written++] = stack[--top];
            }
        }
        return out;
    }
}
