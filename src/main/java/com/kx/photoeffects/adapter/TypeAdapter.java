package com.kx.photoeffects.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kx.photoeffects.R;
import com.kx.photoeffects.entity.IconEntity;

import java.util.List;

/**
 * Effect types: each shows its word and its full icon when selected, its muted icon otherwise.
 */
public class TypeAdapter extends RecyclerView.Adapter<TypeAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    protected final Context context;
    protected final List<IconEntity> list;
    private OnItemClickListener listener;
    public int index;

    public TypeAdapter(Context context, List<IconEntity> list) {
        this.context = context;
        this.list = list;
    }

    public void setRecyclerOnIntemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Holder holder = new Holder(LayoutInflater.from(context).inflate(R.layout.item_icon, parent, false));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null && holder.getBindingAdapterPosition() >= 0) {
                listener.onItemClick(v, holder.getBindingAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        IconEntity entity = list.get(position);
        holder.itemView.setSelected(position == index);
        holder.icon.setImageResource(position == index ? entity.selectedIcon : entity.icon);
        holder.name.setText(entity.name);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name, vip;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_item_icon);
            name = view.findViewById(R.id.tv_item_name);
            vip = view.findViewById(R.id.tv_item_vip);
        }
    }
}
