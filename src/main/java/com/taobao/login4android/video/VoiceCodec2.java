/*
 * Wraps an NlsCodec2 so that bufferFrame encodes the samples in sArr into bArr; open and close do
 * nothing.
 */
package com.taobao.login4android.video;

import com.nlspeech.nlscodec.NlsCodec2;

public class VoiceCodec2 {
    private NlsCodec2 mNlsCodec2;

    public VoiceCodec2() {
        this.mNlsCodec2 = new NlsCodec2();
    }

    public void open(boolean z) {
    }

    public int bufferFrame(short[] sArr, byte[] bArr) {
        return this.mNlsCodec2.encode(0L, sArr, 0, bArr);
    }

    public void close() {
    }
}
