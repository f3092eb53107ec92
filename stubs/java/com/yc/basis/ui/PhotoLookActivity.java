// Stand-in for the maker's base library (com.yc.basis), written from its callers in this app.
package com.yc.basis.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yc.basis.R;
import com.yc.basis.base.BasisBaseActivity;

import java.util.ArrayList;

/** Shows the "photo" list from "position"; prev and next page through it. */
public class PhotoLookActivity extends BasisBaseActivity {
    private ArrayList<String> photos;
    private int position;
    private ImageView iv;
    private TextView num;

    @Override
    protected void initView() {
        setContentView(R.layout.basis_photo_look);
        photos = getIntent().getStringArrayListExtra("photo");
        if (photos == null) {
            photos = new ArrayList<>();
        }
        position = getIntent().getIntExtra("position", 0);
        iv = findViewById(R.id.basis_look_iv);
        num = findViewById(R.id.basis_look_num);
        findViewById(R.id.basis_look_prev).setOnClickListener(this);
        findViewById(R.id.basis_look_next).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        show(position);
    }

    private void show(int p) {
        if (photos.isEmpty()) {
            return;
        }
        position = Math.max(0, Math.min(p, photos.size() - 1));
        Glide.with(this).load(photos.get(position)).into(iv);
        num.setText((position + 1) + "/" + photos.size());
    }

    @Override
    public void baseClick(View v) {
        show(position + (v.getId() == R.id.basis_look_next ? 1 : -1));
    }
}
