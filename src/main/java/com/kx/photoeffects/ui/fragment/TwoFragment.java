/*
 * Lists the saved works in the "imageWorks" folder in a grid, newest first, and lets the user
 * either open one in a full-screen viewer or switch to a selection mode and delete several at
 * once. loadPhoto rebuilds the shared mData list on every resume and after each deletion. It then
 * reconciles the adapter's selection set (entities) and its mode flag (isDelete) with the files
 * now on disk. The select, cancel and delete buttons switch the mode, while the adapter's
 * updateListener shows the delete button only while something is selected. initData relies on the
 * views that initView finds.
 */
package com.kx.photoeffects.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.kx.photoeffects.R;
import com.kx.photoeffects.adapter.TwoAdapter;
import com.yc.basis.base.BaseFragment;
import com.yc.basis.satusbar.StatusBarUtil;
import com.yc.basis.ui.PhotoLookActivity;
import com.yc.basis.utils.File10Util;
import com.yc.basis.utils.Toaster;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class TwoFragment extends BaseFragment {

    private TextView select, delete, cancel;
    private GridView gv;
    private TwoAdapter adapter;
    /**
     * The adapter is built on this same list, so clearing and refilling it and then calling
     * notifyDataSetChanged is how the grid is refreshed.
     */
    private final ArrayList<String> mData = new ArrayList<>();

    @Override
    protected int setLayout() {
        return R.layout.fragment_two;
    }

    @Override
    protected void initView() {
        StatusBarUtil.setStatusBarHeight(findViewById(R.id.tv_one_title));

        delete = findViewById(R.id.tv_two_delete);
        cancel = findViewById(R.id.tv_two_cancel);
        select = findViewById(R.id.tv_two_select);
        gv = findViewById(R.id.gv_two);

        adapter = new TwoAdapter(getActivity(), mData);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener((parent, view, position, id) -> {
            // In selection mode a tap toggles the tapped path in the selection instead of opening
            // the viewer.
            if (adapter.isDelete) {
                adapter.toggleSelection(mData.get(position));
                return;
            }
            Intent intent = new Intent(getContext(), PhotoLookActivity.class);
            // The whole list and the tapped index are passed, so the viewer starts at the tapped
            // work.
            intent.putExtra("photo", mData);
            intent.putExtra("position", position);
            startActivity(intent);
        });
        delete.setVisibility(View.GONE);
        adapter.updateListener = isSelect -> delete.setVisibility(isSelect ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initData() {
        delete.setOnClickListener(this);
        cancel.setOnClickListener(this);
        select.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up works that were saved or removed while this screen
        // was hidden.
        loadPhoto();
    }

    private void loadPhoto() {
        String photoPath = File10Util.getBasePath("imageWorks");

        File[] files = new File(photoPath).listFiles();
        mData.clear();
        if (files != null) {
            // The sort is oldest first and the loop below runs backwards, so the grid shows newest
            // first; modification times 10, 30, 20 are sorted to 10, 20, 30 and added as 30, 20,
            // 10.
            Arrays.sort(files, (left, right) -> Long.compare(left.lastModified(), right.lastModified()));
            for (int i = files.length - 1; i >= 0; i--) {
                // Directories and zero-length files are skipped.
                if (files[i].isFile() && files[i].length() > 0) {
                    mData.add(files[i].getAbsolutePath());
                }
            }
        }
        // Selected paths whose files have gone are dropped, so the selection count only covers
        // works still listed.
        adapter.entities.retainAll(mData);
        // With no works left, selection mode is ended so the buttons cannot point at an empty
        // grid.
        if (mData.isEmpty()) {
            adapter.isDelete = false;
            adapter.entities.clear();
            cancel.setVisibility(View.GONE);
        }
        delete.setVisibility(adapter.isDelete && !adapter.entities.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
        if (mData.size() == 0) {
            showNoMessage();
            select.setVisibility(View.GONE);
        } else {
            removeNoMessage();
            select.setVisibility(adapter.isDelete ? View.GONE : View.VISIBLE);
        }

    }


    @Override
    public void baseClick(View view) {
        if (view.getId() == R.id.tv_two_delete) {
            // With nothing selected, no dialog is shown.
            if (adapter.entities.isEmpty()) {
                return;
            }
            new AlertDialog.Builder(requireContext())
                    .setTitle("删除所选作品？")
                    .setMessage("将从作品库移除 " + adapter.entities.size() + " 张作品，系统相册中的照片会保留。")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("删除", (dialog, which) -> {
                        int failures = 0;
                        // The loop runs over a copy because the selection is cleared afterwards.
                        for (String path : new ArrayList<>(adapter.entities)) {
                            File file = new File(path);
                            // A file that is already gone is not counted; only an existing file
                            // that fails to delete counts as a failure.
                            if (file.exists() && !file.delete()) {
                                failures++;
                            }
                        }
                        adapter.entities.clear();
                        adapter.isDelete = false;
                        cancel.setVisibility(View.GONE);
                        delete.setVisibility(View.GONE);
                        // The reload re-reads the folder, so any work that failed to delete stays
                        // in the grid.
                        loadPhoto();
                        if (failures > 0) {
                            Toaster.toast("部分作品未能删除，请重试");
                        }
                    })
                    .show();

        } else if (view.getId() == R.id.tv_two_cancel) {
            adapter.isDelete = false;
            adapter.entities.clear();
            select.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();

        } else if (view.getId() == R.id.tv_two_select) {
            adapter.isDelete = true;
            select.setVisibility(View.GONE);
            cancel.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }
}
