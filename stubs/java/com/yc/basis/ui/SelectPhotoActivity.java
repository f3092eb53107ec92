// Stand-in for the maker's base library (com.yc.basis), written from its callers in this app.
package com.yc.basis.ui;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yc.basis.R;
import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.base.CommonAdapter;
import com.yc.basis.base.ViewHolder;
import com.yc.basis.utils.Toaster;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Picks between extras "min" and "max" images from the device's DCIM and Pictures folders and
 * returns their paths as "data" with RESULT_OK. With max 1 a tap returns at once.
 */
public class SelectPhotoActivity extends BasisBaseActivity {
    private final ArrayList<String> all = new ArrayList<>(), selected = new ArrayList<>();
    private int min, max;
    private TextView ok;
    private CommonAdapter<String> adapter;

    @Override
    protected void initView() {
        setContentView(R.layout.basis_select_photo);
        min = getIntent().getIntExtra("min", 1);
        max = getIntent().getIntExtra("max", 1);
        ok = findViewById(R.id.basis_select_ok);
        ok.setOnClickListener(this);
        GridView gv = findViewById(R.id.basis_select_gv);
        gv.setEmptyView(findViewById(R.id.basis_select_empty));
        adapter = new CommonAdapter<String>(this, all, R.layout.basis_select_item) {
            @Override
            public void convert(ViewHolder holder, String path, int position) {
                Glide.with(SelectPhotoActivity.this).load(path).centerCrop()
                        .into((ImageView) holder.getView(R.id.basis_select_iv));
                holder.getView(R.id.basis_select_check)
                        .setVisibility(selected.contains(path) ? View.VISIBLE : View.GONE);
            }
        };
        gv.setAdapter(adapter);
        gv.setOnItemClickListener((parent, view, position, id) -> pick(all.get(position)));
    }

    @Override
    protected void initData() {
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        Collections.sort(all, (a, b) -> Long.compare(new File(b).lastModified(), new File(a).lastModified()));
        update();
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                scan(f);
            } else if (f.getName().toLowerCase().matches(".*\\.(jpe?g|png)")) {
                all.add(f.getAbsolutePath());
            }
        }
    }

    private void pick(String path) {
        if (max == 1) {
            selected.clear();
            selected.add(path);
            baseClick(ok);
            return;
        }
        if (!selected.remove(path)) {
            if (selected.size() >= max) {
                Toaster.toast("最多选择" + max + "张");
                return;
            }
            selected.add(path);
        }
        update();
    }

    private void update() {
        ok.setText("确定(" + selected.size() + "/" + max + ")");
        adapter.notifyDataSetChanged();
    }

    /** The confirm text. */
    @Override
    public void baseClick(View v) {
        if (selected.size() < min) {
            Toaster.toast("请至少选择" + min + "张图片");
            return;
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("data", selected));
        finish();
    }
}
