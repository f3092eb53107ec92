// Stand-in for the maker's base library (com.yc.basis), written from its callers in this app.
package com.yc.basis.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class GlideUtil {
    /** A round user photo. */
    public static void userPhoto(String url, ImageView iv) {
        Glide.with(iv.getContext()).load(url).apply(RequestOptions.circleCropTransform()).into(iv);
    }
}
