/*
 * Home page that routes photo picks to the feature screens. The anime-portrait entry needs camera
 * permission and opens GeneratePhotoActivity. Photo repair needs media-read permission, picks one
 * image and opens PhotoColoringActivity. Each of six category buttons stores its index, 0 to 5,
 * and opens PhotoDialog. The dialog takes a camera shot (request 1003) or picks one album image
 * (request code), and either result opens EditPhotoActivity with the path and index. When a
 * permission request blocks an action, onRequestPermissionsResult runs that action again under the
 * same request code.
 */
package com.kx.photoeffects.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.kx.photoeffects.R;
import com.kx.photoeffects.dialog.PhotoDialog;
import com.kx.photoeffects.ui.EditPhotoActivity;
import com.kx.photoeffects.ui.GeneratePhotoActivity;
import com.kx.photoeffects.ui.PhotoColoringActivity;
import com.yc.basis.base.BaseFragment;
import com.yc.basis.satusbar.StatusBarUtil;
import com.yc.basis.ui.SelectPhotoActivity;
import com.yc.basis.utils.PermissionUtils;
import com.yc.basis.utils.SystemPhoto;

import java.util.ArrayList;
import java.util.List;

public class OneFragment extends BaseFragment {
    private PhotoDialog dialog;
    /**
     * Request code for the single-image pick from the category dialog, read in onActivityResult.
     */
    private final int code = 1101;
    /**
     * Stays -1 until a category button is tapped; it is sent as "position" with the chosen photo.
     */
    private int index = -1;
    /**
     * Shared between the camera launch and the 1003 result branch, which cannot get the path from
     * its Intent.
     */
    private String photoPath;
    private final int zpxfCode = 11003;//照片修复
    private final int dmrxCode = 11004;//动漫入像

    @Override
    protected int setLayout() {
        return R.layout.fragment_one;
    }

    @Override
    protected void initView() {
        StatusBarUtil.setStatusBarHeight(findViewById(R.id.tv_one_title));
    }

    @Override
    protected void initData() {
        findViewById(R.id.iv_one_dmrx).setOnClickListener(this);
        findViewById(R.id.iv_one_tpss).setOnClickListener(this);
        findViewById(R.id.tv_one_dp).setOnClickListener(this);
        findViewById(R.id.tv_one_bk).setOnClickListener(this);
        findViewById(R.id.tv_one_kz).setOnClickListener(this);
        findViewById(R.id.tv_one_qt).setOnClickListener(this);
        findViewById(R.id.tv_one_cj).setOnClickListener(this);
        findViewById(R.id.tv_one_lj).setOnClickListener(this);

        dialog = new PhotoDialog(getActivity());
        dialog.setClick(view -> {
            if (view.getId() == R.id.tv_photo_pz && isPermission(1003)) {
                // The returned path is kept in photoPath. The 1003 branch of onActivityResult
                // reads it. Without the camera permission, the 1003 grant branch starts it.
                photoPath = SystemPhoto.goPhotoAlbum(getActivity());
            } else if (view.getId() == R.id.tv_photo_xc && isPermission()) {
                Intent intent = new Intent(getContext(), SelectPhotoActivity.class);
                intent.putExtra("min", 1);
                intent.putExtra("max", 1);
                startActivityForResult(intent, code);
            }
            // The dialog closes in every case, including when a permission prompt stopped the
            // action.
            dialog.myDismiss();
        });
    }

    /**
     * The code given lets the grant handler replay the right action: 1003 for the camera, dmrxCode
     * for the portrait feature.
     */
    private boolean isPermission(int code) {
        return PermissionUtils.isPermission(getActivity(), "该操作需要相机权限，用于拍照功能", new String[]{Manifest.permission.CAMERA}, code);
    }

    private boolean isPermission() {
        // Uses request code 11010, which the grant handler maps back to the album pick with
        // request code.
        return PermissionUtils.isPermission(getActivity(), "该操作需要存储权限，用于获取本地图片", PermissionUtils.mediaReadPermissions(), 11010);
    }

    private void startSelectPhoto(int code, int max, int min) {
        Intent intent = new Intent(getContext(), SelectPhotoActivity.class);
        intent.putExtra("max", max);
        intent.putExtra("min", min);
        startActivityForResult(intent, code);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Unless PermissionUtils.hasMediaGranted accepts the result, nothing is replayed. The
        // checks below are separate ifs, each keyed by request code.
        if (!PermissionUtils.hasMediaGranted(getActivity(), permissions)) {
            return;
        }
        if (requestCode == zpxfCode) {
            startSelectPhoto(zpxfCode, 1, 1);
        }
        if (requestCode == dmrxCode) {//动漫入像
            startActivity(new Intent(getContext(), GeneratePhotoActivity.class));
        }
        if (requestCode == 1003) {
            photoPath = SystemPhoto.goPhotoAlbum(getActivity());
        }
        if (requestCode == 11010) {
            Intent intent = new Intent(getContext(), SelectPhotoActivity.class);
            intent.putExtra("min", 1);
            intent.putExtra("max", 1);
            startActivityForResult(intent, code);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first returned path is used; an empty or missing list ends here without leaving
        // the page.
        if (requestCode == code && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            List<String> list = data.getStringArrayListExtra("data");
            if (list == null || list.isEmpty()) {
                return;
            }
            Intent intent = new Intent(getContext(), EditPhotoActivity.class);
            intent.putExtra("path", list.get(0));
            intent.putExtra("position", index);
            startActivity(intent);

        } else if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(getContext(), EditPhotoActivity.class);
            intent.putExtra("path", photoPath);
            intent.putExtra("position", index);
            startActivity(intent);
        }
        // A separate if, not part of the chain above, so a repair pick is checked on its own
        // request code.
        if (requestCode == zpxfCode && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            ArrayList<String> list = data.getStringArrayListExtra("data");
            if (list == null || list.isEmpty()) {
                return;
            }
            Intent intent = new Intent(getContext(), PhotoColoringActivity.class);
            intent.putExtra("path", list.get(0));
            startActivity(intent);
        }
    }


    @Override
    public void baseClick(View view) {
        if (view.getId() == R.id.iv_one_dmrx) {//动漫入像
            // A denied camera permission returns here; a later grant starts GeneratePhotoActivity
            // from the grant handler.
            if (!isPermission(dmrxCode)) {
                return;
            }
            startActivity(new Intent(getContext(), GeneratePhotoActivity.class));
        } else if (view.getId() == R.id.iv_one_tpss) {//照片修复
            // Asks under zpxfCode rather than 11010, so a grant replays startSelectPhoto for
            // repair instead of the edit pick.
            if (!PermissionUtils.isPermission(getActivity(), "该操作需要存储权限，用于获取本地图片", PermissionUtils.mediaReadPermissions(), zpxfCode)) {
                return;
            }
            startSelectPhoto(zpxfCode, 1, 1);
        } else if (view.getId() == R.id.tv_one_dp) {
            // Each button's index (dp 0, bk 1, kz 2, qt 3, cj 4, lj 5) is set before the dialog
            // opens, so the result is sent with the last one tapped.
            index = 0;
            dialog.myShow();
        } else if (view.getId() == R.id.tv_one_bk) {
            index = 1;
            dialog.myShow();
        } else if (view.getId() == R.id.tv_one_kz) {
            index = 2;
            dialog.myShow();
        } else if (view.getId() == R.id.tv_one_qt) {
            index = 3;
            dialog.myShow();
        } else if (view.getId() == R.id.tv_one_cj) {
            index = 4;
            dialog.myShow();
        } else if (view.getId() == R.id.tv_one_lj) {
            index = 5;
            dialog.myShow();
        }
    }


}
