package com.kx.photoeffects.ui;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.kx.photoeffects.R;
import com.kx.photoeffects.ui.fragment.MeFragment;
import com.kx.photoeffects.ui.fragment.OneFragment;
import com.kx.photoeffects.ui.fragment.TwoFragment;
import com.yc.basis.base.BasisBaseActivity;

/**
 * Launcher: the home, works and me tabs. Fragments ask for permissions and start the camera
 * through this activity, so its results are handed on to them.
 */
public class MainActivity extends BasisBaseActivity {

    private final Fragment[] fragments = {new OneFragment(), new TwoFragment(), new MeFragment()};
    private View[] tabs;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_main);
        tabs = new View[]{findViewById(R.id.tv_main_one), findViewById(R.id.tv_main_two), findViewById(R.id.tv_main_me)};
    }

    @Override
    protected void initData() {
        select(0);
    }

    private void select(int position) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            tabs[i].setSelected(i == position);
            if (i == position) {
                if (!fragments[i].isAdded()) {
                    transaction.add(R.id.fl_main, fragments[i]);
                }
                transaction.show(fragments[i]);
            } else if (fragments[i].isAdded()) {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commitNow();
    }

    @Override
    public void baseClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (v == tabs[i]) {
                select(i);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : fragments) {
            if (fragment.isAdded()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : fragments) {
            if (fragment.isAdded()) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
