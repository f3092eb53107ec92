// Stand-in for the maker's base library (com.yc.basis), written from its callers in this app.
package com.yc.basis.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.yc.basis.R;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    private FrameLayout root;
    private View empty;

    protected abstract int setLayout();

    protected abstract void initView();

    protected abstract void initData();

    /** The fragment's layout inside a FrameLayout that can hold the empty-state view. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = new FrameLayout(inflater.getContext());
        inflater.inflate(setLayout(), root, true);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    public <T extends View> T findViewById(int id) {
        return root.findViewById(id);
    }

    @Override
    public void onClick(View v) {
        baseClick(v);
    }

    public void baseClick(View v) {
    }

    /** Lays the empty-state view (id basis_empty) over the layout. */
    public void showNoMessage() {
        if (empty == null) {
            empty = getLayoutInflater().inflate(R.layout.basis_empty, root, false);
        }
        if (empty.getParent() == null) {
            root.addView(empty);
        }
    }

    public void removeNoMessage() {
        if (empty != null) {
            root.removeView(empty);
        }
    }
}
