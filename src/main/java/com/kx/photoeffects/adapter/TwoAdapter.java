package com.kx.photoeffects.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.kx.photoeffects.R;
import com.yc.basis.base.CommonAdapter;
import com.yc.basis.base.ViewHolder;

import java.util.ArrayList;

/**
 * Saved works. In delete mode (isDelete) the selected paths (entities) show a tick.
 */
public class TwoAdapter extends CommonAdapter<String> {

    public interface UpdateListener {
        void update(boolean isSelect);
    }

    private final Activity activity;
    public boolean isDelete;
    public ArrayList<String> entities = new ArrayList<>();
    public UpdateListener updateListener;

    public TwoAdapter(Activity activity, ArrayList<String> list) {
        super(activity, list, R.layout.item_two);
        this.activity = activity;
    }

    public void toggleSelection(String path) {
        if (!entities.remove(path)) {
            entities.add(path);
        }
        if (updateListener != null) {
            updateListener.update(!entities.isEmpty());
        }
        notifyDataSetChanged();
    }

    @Override
    public void convert(ViewHolder holder, String path, int position) {
        Glide.with(activity).load(path).error(R.drawable.error_img).into((ImageView) holder.getView(R.id.iv_item_two));
        holder.getView(R.id.iv_item_two_tick).setVisibility(isDelete && entities.contains(path) ? View.VISIBLE : View.GONE);
    }
}
