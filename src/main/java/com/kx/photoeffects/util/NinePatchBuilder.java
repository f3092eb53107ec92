package com.kx.photoeffects.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A NinePatchDrawable of a plain bitmap that stretches its middle row and column.
 */
public class NinePatchBuilder {
    private final Resources resources;
    private final Bitmap bitmap;

    public NinePatchBuilder(Resources resources, Bitmap bitmap) {
        this.resources = resources;
        this.bitmap = bitmap;
    }

    public NinePatchDrawable build() {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // Serialized Res_png_9patch: 4 counts, div and colour offsets, padding, then the divs and
        // one "no colour" (1) per patch of the 3x3 grid.
        ByteBuffer chunk = ByteBuffer.allocate(84).order(ByteOrder.nativeOrder());
        chunk.put((byte) 1).put((byte) 2).put((byte) 2).put((byte) 9);
        chunk.putInt(32).putInt(40);
        chunk.putInt(0).putInt(0).putInt(0).putInt(0);
        chunk.putInt(48);
        chunk.putInt(w / 2).putInt(w / 2 + 1).putInt(h / 2).putInt(h / 2 + 1);
        for (int i = 0; i < 9; i++) {
            chunk.putInt(1);
        }
        return new NinePatchDrawable(resources, bitmap, chunk.array(), new Rect(), null);
    }
}
