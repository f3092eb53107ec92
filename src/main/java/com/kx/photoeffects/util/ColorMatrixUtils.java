/*
 * Holds a fixed list of colour matrices, each 20 floats forming a 4×5 matrix. Each row gives the
 * R, G, B and A multipliers of the input pixel and then an additive offset for one output channel.
 * In every matrix the alpha row is 0, 0, 0, 1, 0, so transparency passes through unchanged.
 */
package com.kx.photoeffects.util;

import java.util.ArrayList;
import java.util.List;

public class ColorMatrixUtils {
    /**
     * A public, mutable list filled once by the static block; the 13 matrices are reached only by
     * their position, 0 to 12, in add order.
     */
    public static List<float[]> color = new ArrayList<>();

    static {
        // For a mid-grey input of 128 on all channels, red becomes 1.7·128 + 0.1·128 + 0.1·128 −
        // 73.1 = 170.1, so mid tones are pushed up and dark tones pulled down.
        color.add(new float[]{
                1.7f, 0.1f, 0.1f, 0, -73.1f,
                0, 1.7f, 0.1f, 0, -73.1f,
                0, 0.1f, 1.6f, 0, -73.1f,
                0, 0, 0, 1.0f, 0});
        // Each output channel copies the input blue minus 1, giving a grey image taken from blue
        // alone; blue 200 gives 199 on all three channels.
        color.add(new float[]{
                0, 0, 1.0f, 0, -1.0f,
                0, 0, 1.0f, 0, -1.0f,
                0, 0, 1.0f, 0, -1.0f,
                0, 0, 0, 1.0f, 0});
        // All three rows are equal, so the output is grey: 0.2·R + 0.5·G + 0.1·B + 40.8, and an
        // input of 100 on all channels gives 120.8.
        color.add(new float[]{
                0.2f, 0.5f, 0.1f, 0, 40.8f,
                0.2f, 0.5f, 0.1f, 0, 40.8f,
                0.2f, 0.5f, 0.1f, 0, 40.8f,
                0, 0, 0, 1.0f, 0});
        color.add(new float[]{
                1.9f, -0.3f, -0.2f, 0, -87.0f,
                -0.2f, 1.7f, -0.1f, 0, -87.0f,
                -0.1f, -0.6f, 2.0f, 0, -87.0f,
                0, 0, 0, 1.0f, 0});
        color.add(new float[]{
                4.8f, -1.0f, -0.1f, 0, -388.4f,
                -0.5f, 4.4f, -0.1f, 0, -388.4f,
                -0.5f, -1.0f, 5.2f, 0, -388.4f,
                0, 0, 0, 1.0f, 0});
        color.add(new float[]{
                0.6f, 0.3f, 0.1f, 0, 73.3f,
                0.2f, 0.7f, 0.1f, 0, 73.3f,
                0.2f, 0.3f, 0.4f, 0, 73.3f,
                0, 0, 0, 1.0f, 0});
        // This matrix and the next only scale each channel without an offset; here red 200 becomes
        // 240 while blue 200 becomes 160.
        color.add(new float[]{
                1.2f, 0f, 0f, 0f, 0f,
                0f, 0.9f, 0f, 0f, 0f,
                0f, 0f, 0.8f, 0f, 0f,
                0f, 0f, 0f, 1f, 0f});
        color.add(new float[]{
                0.9f, 0f, 0f, 0f, 0f,
                0f, 1.1f, 0f, 0f, 0f,
                0f, 0f, 0.9f, 0f, 0f,
                0f, 0f, 0f, 1f, 0f});
        // Scaling by 0.9 and then adding 63 lifts the darkest value, 0, to 63 while 255 becomes
        // 292.5.
        color.add(new float[]{
                0.9f, 0f, 0f, 0f, 63f,
                0f, 0.9f, 0f, 0f, 63f,
                0f, 0f, 0.9f, 0f, 63f,
                0f, 0f, 0f, 1f, 0f});
        color.add(new float[]{
                0.9f, 0f, 0f, 0f, 64.9f,
                0f, 0.9f, 0f, 0f, 64.9f,
                0f, 0f, 0.9f, 0f, 64.9f,
                0f, 0f, 0f, 1f, 0f});
        color.add(new float[]{
                2.1f, -1.4f, 0.6f, 0, -31.0f,
                -0.3f, 2.0f, -0.3f, 0, -31.0f,
                -1.1f, -0.2f, 2.6f, 0, -31.0f,
                0, 0, 0, 1.0f, 0});
        color.add(new float[]{
                0.8f, 0.3f, 0.1f, 0, 46.5f,
                0.1f, 0.9f, 0, 0, 46.5f,
                0.1f, 0.3f, 0.7f, 0, 46.5f,
                0, 0, 0, 1.0f, 0});
        color.add(new float[]{
                1.0f, 0, 0, 0, -66.6f,
                0, 1.1f, 0, 0, -66.6f,
                0, 0, 1.0f, 0, -66.6f,
                0, 0, 0, 1.0f, 0});
    }
}
