package com.kx.photoeffects.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.kx.photoeffects.MyApp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapLoader {
    private BitmapLoader() {}

    public static Bitmap load(String source, int maxSize) throws IOException {
        if (source == null || source.isEmpty()) {
            throw new IOException("Missing image");
        }

        // A plain path is wrapped as a file URI so both kinds of source are opened through the
        // content resolver.
        Uri image = source.startsWith("content://") || source.startsWith("file://")
                ? Uri.parse(source) : Uri.fromFile(new File(source));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream stream = MyApp.context.getContentResolver().openInputStream(image)) {
            BitmapFactory.decodeStream(stream, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Invalid image");
        }

        // Halve the resolution until the longer side fits within maxSize
        bounds.inSampleSize = 1;
        // For a 4000×3000 image and maxSize 1024, the longer side gives 4000/1 = 4000, 4000/2 =
        // 2000 and 4000/4 = 1000, so the sample size is 4.
        while (Math.max(bounds.outWidth, bounds.outHeight) / bounds.inSampleSize > maxSize) {
            bounds.inSampleSize *= 2;
        }
        bounds.inJustDecodeBounds = false;
        // A second stream is opened because the bounds pass has already read the first one.
        try (InputStream stream = MyApp.context.getContentResolver().openInputStream(image)) {
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, bounds);
            if (bitmap == null) {
                throw new IOException("Invalid image");
            }
            return bitmap;
        }
    }
}
