package com.kx.photoeffects.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * Camera preview: opens the camera once its surface is available and releases it when the surface
 * goes away.
 */
public class Camera2TextureView extends TextureView {
    private final Camera2Proxy cameraProxy;

    public Camera2TextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cameraProxy = new Camera2Proxy(context);
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                cameraProxy.setPreviewSurface(surface);
                cameraProxy.openCamera(width, height);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                cameraProxy.releaseCamera();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    public Camera2Proxy getCameraProxy() {
        return cameraProxy;
    }
}
