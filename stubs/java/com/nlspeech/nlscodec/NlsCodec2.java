// Stand-in for the NLS speech codec, a native library that can't be had: it encodes nothing, so
// each frame gives 0 encoded bytes.
package com.nlspeech.nlscodec;

public class NlsCodec2 {

    public int encode(long handle, short[] pcm, int offset, byte[] out) {
        return 0;
    }
}
