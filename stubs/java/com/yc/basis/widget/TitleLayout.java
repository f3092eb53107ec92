// Stand-in for the maker's base library (com.yc.basis), written from its callers in this app.
package com.yc.basis.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.yc.basis.R;

/** The title bar of a screen (layout basis_title): back, title and right text. */
public class TitleLayout {
    public final View back;
    public final TextView title, right;

    public TitleLayout(Activity a) {
        back = a.findViewById(R.id.ll_title_back);
        title = a.findViewById(R.id.tv_title_title);
        right = a.findViewById(R.id.tv_title_right);
        back.setOnClickListener(v -> a.onBackPressed());
        if (title != null) {
            title.setText(a.getTitle());
        }
    }

    public void setRightTvClick(View.OnClickListener l) {
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(l);
    }
}
