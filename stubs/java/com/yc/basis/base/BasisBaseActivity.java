// Stand-in for the maker's base library (com.yc.basis), written from its callers in this app.
package com.yc.basis.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.yc.basis.R;
import com.yc.basis.widget.TitleLayout;

public abstract class BasisBaseActivity extends AppCompatActivity implements View.OnClickListener {
    /** Set when the content has the title bar (ll_title_back). */
    protected TitleLayout titleLayout;
    private View loadLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        if (findViewById(R.id.ll_title_back) != null) {
            titleLayout = new TitleLayout(this);
        }
        initData();
    }

    protected abstract void initView();

    protected abstract void initData();

    public abstract void baseClick(View v);

    @Override
    public void onClick(View v) {
        baseClick(v);
    }

    /** Lays the loading overlay (id basis_loading) over the content; it swallows touches. */
    public void showLoadLayout() {
        ViewGroup content = findViewById(android.R.id.content);
        if (loadLayout == null) {
            loadLayout = getLayoutInflater().inflate(R.layout.basis_loading, content, false);
        }
        if (loadLayout.getParent() == null) {
            content.addView(loadLayout);
        }
    }

    public void removeLoadLayout() {
        if (loadLayout != null && loadLayout.getParent() != null) {
            ((ViewGroup) loadLayout.getParent()).removeView(loadLayout);
        }
    }

    public void hideInput() {
        View v = getCurrentFocus();
        if (v != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
