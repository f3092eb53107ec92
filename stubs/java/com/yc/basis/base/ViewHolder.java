// Stand-in for the maker's base library (com.yc.basis), written from its callers in this app.
package com.yc.basis.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    public final View itemView;

    private ViewHolder(View v) {
        itemView = v;
        v.setTag(this);
    }

    static ViewHolder get(Context c, View convertView, ViewGroup parent, int layoutId) {
        return convertView != null ? (ViewHolder) convertView.getTag()
                : new ViewHolder(LayoutInflater.from(c).inflate(layoutId, parent, false));
    }

    public View getView(int id) {
        View v = views.get(id);
        if (v == null) {
            v = itemView.findViewById(id);
            views.put(id, v);
        }
        return v;
    }
}
