/*
 * Holds a native color filter handle built by one of three constructors: a color with a blend
 * mode, a lighting filter from mul and add ints, or a color matrix of at least 20 floats. A manual
 * count decides when the handle is freed. addRef raises the count, and release lowers it while it
 * is above zero, deleting the native filter only once the count is zero.
 */
package com.bravadex.athena.render;

import com.bravadex.athena.AthenaLoader;
import com.bravadex.athena.render.AthRenderShared.AthXfermode;

public class AthRenderFilter {
    
    static {
        AthenaLoader.autoLoadLibrary();
    }
    
    /**
     * Every constructor starts this at 0, which stands for a single owner. After two addRef calls,
     * three release calls are needed before the native filter is deleted.
     */
    protected int mRefCount;
    protected long mNativeFilter;
    
    public long getNativeFilter() {
        return mNativeFilter;
    }
    
    public AthRenderFilter(int color, AthXfermode mode) throws NullPointerException {
        if (mode == null) {
            throw new NullPointerException("Xfermode must not be null");
        }
        mNativeFilter = native_new_mode_filter(color, mode.nativeInt);
        mRefCount = 0;
    }
    
    public AthRenderFilter(int mul, int add) {
        mNativeFilter = native_new_lighting_filter(mul, add);
        mRefCount = 0;
    }
    
    public AthRenderFilter(float matrix[]) 
        throws NullPointerException, IllegalArgumentException {
        if (matrix == null) {
            throw new NullPointerException("colorMatrix must not be null");
        }
        // Only a minimum length is enforced, so longer arrays are accepted.
        if (matrix.length < 20) {
            throw new IllegalArgumentException("colorMatrix must has at lease 20 entries");
        }
        mNativeFilter = native_new_color_matrix_filter(matrix);
        mRefCount = 0;
    }
    
    public void addRef() {
        mRefCount++;
    }
    
    public void release() {
        if (mRefCount > 0) {
            mRefCount--;
        } else if (mNativeFilter != 0) {
            native_delete(mNativeFilter);
            mNativeFilter = 0;
        }
    }
    
    @Override
    protected void finalize() {
        release();
        try {
            super.finalize();
        } catch (Throwable t) {
            
        }
    } 
    
    private static native long native_new_color_matrix_filter(float[] colorMatrix);

    private static native long native_new_lighting_filter(int mul, int add);
    
    private static native long native_new_mode_filter(int color, int nativeInt);

    private static native void native_delete(long nativeFilter);
    
}
