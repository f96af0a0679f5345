/*
 * Blends two Matrix values for a property animator by linearly interpolating each of their nine
 * entries. evaluate casts both arguments to Matrix and passes them to interpolate, which reads
 * them into scratch arrays and writes the blend into one Matrix field that is returned on every
 * call, so a caller that keeps a result must copy it before the next frame.
 */
package com.bravadex.tmreader.ui.animation;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

/**
 * Matrix值估算器
 */
public class MatrixEvaluator implements TypeEvaluator {

    /**
     * Matrix初始内部值
     */
    private float[] startValues = new float[9];

    /**
     * Matrix目标内部值
     */
    private float[] endValues = new float[9];

    /**
     * 过渡值
     */
    private float[] blendValues = new float[9];

    /**
     * 返回的结果
     */
    private Matrix resultMatrix = new Matrix();

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return interpolate(fraction, (Matrix) startValue, (Matrix) endValue);
    }

    /**
     * 根据进度缩放值计算当前Matrix变化
     *
     * @param fraction   进度缩放值
     * @param fromMatrix 初始值
     * @param toMatrix   结束值
     * @return 当前Matrix变化
     */
    public Matrix interpolate(float fraction, Matrix fromMatrix, Matrix toMatrix) {
        fromMatrix.getValues(startValues);
        toMatrix.getValues(endValues);
        for (int i = 0; i < 9; i++) {
            // Per-entry linear blend: with fraction 0.25, a start entry of 2 and an end entry of 6
            // give 0.75*2 + 0.25*6 = 3; fractions outside 0..1 extrapolate past the end values.
            blendValues[i] = (1.0f - fraction) * startValues[i] + endValues[i] * fraction;
        }
        resultMatrix.setValues(blendValues);
        return resultMatrix;
    }
}
