package com.kx.photoeffects.adapter;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;

import com.bumptech.glide.Glide;
import com.kx.photoeffects.R;
import com.kx.photoeffects.entity.IconEntity;
import com.kx.photoeffects.util.ColorMatrixUtils;

import java.util.List;

/**
 * Items of one effect type. A null item is the "none" entry; filters (type 5) show the photo
 * through their colour matrix.
 */
public class IconAdapter extends TypeAdapter {
    public int type;

    public IconAdapter(Context context, List<IconEntity> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        IconEntity entity = list.get(position);
        holder.itemView.setSelected(position == index);
        holder.name.setText(entity == null ? "无" : null);
        holder.vip.setVisibility(entity != null && entity.isVip ? View.VISIBLE : View.GONE);
        holder.icon.setColorFilter(type == 5 && position > 0
                ? new ColorMatrixColorFilter(ColorMatrixUtils.color.get(position - 1)) : null);
        if (entity == null) {
            Glide.with(context).clear(holder.icon);
        } else {
            Glide.with(context).load(entity.photo).error(R.drawable.error_img).into(holder.icon);
        }
    }
}
