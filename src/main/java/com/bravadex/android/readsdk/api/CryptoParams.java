/*
 * Mutable holder for a method code and two byte arrays, stored exactly as passed, without copying.
 */
package com.bravadex.android.readsdk.api;

public class CryptoParams {

    public int method;
    public byte[] key;
    public byte[] ex;

    public CryptoParams(int method, byte[] key, byte[] ex) {
        this.method = method;
        this.key = key;
        this.ex = ex;
    }

}
