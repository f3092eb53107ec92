package com.kx.photoeffects.widget;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import androidx.core.content.ContextCompat;

import com.yc.basis.utils.MyLog;

import java.util.Arrays;

/**
 * Camera2 preview on a SurfaceTexture and JPEG still capture into an ImageReader. Callbacks run
 * on the main thread. Without the camera permission or a camera nothing opens.
 */
public class Camera2Proxy {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int facing = CameraCharacteristics.LENS_FACING_BACK;
    private int orientation;
    private Size previewSize;
    private SurfaceTexture texture;
    private ImageReader reader;
    private ImageReader.OnImageAvailableListener imageListener;
    private CameraDevice device;
    private CameraCaptureSession session;

    public Camera2Proxy(Context context) {
        this.context = context;
    }

    public void setPreviewSurface(SurfaceTexture texture) {
        this.texture = texture;
    }

    public void setImageAvailableListener(ImageReader.OnImageAvailableListener listener) {
        imageListener = listener;
        if (reader != null) {
            reader.setOnImageAvailableListener(listener, handler);
        }
    }

    @SuppressLint("MissingPermission")
    public void openCamera(int width, int height) {
        if (reader != null || ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] ids = manager.getCameraIdList();
            if (ids.length == 0) {
                return;
            }
            String id = ids[0];
            for (String c : ids) {
                Integer f = manager.getCameraCharacteristics(c).get(CameraCharacteristics.LENS_FACING);
                if (f != null && f == facing) {
                    id = c;
                    break;
                }
            }
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
            Integer o = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            orientation = o == null ? 0 : o;
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // The sensor is landscape: compare with the long side over the short side of the view.
            float ratio = (float) Math.max(width, height) / Math.min(width, height);
            previewSize = null;
            for (Size s : map.getOutputSizes(SurfaceTexture.class)) {
                if (s.getWidth() <= 1920 && (previewSize == null || score(s, ratio) < score(previewSize, ratio))) {
                    previewSize = s;
                }
            }
            Size jpeg = null;
            for (Size s : map.getOutputSizes(ImageFormat.JPEG)) {
                if (jpeg == null || s.getWidth() * s.getHeight() > jpeg.getWidth() * jpeg.getHeight()) {
                    jpeg = s;
                }
            }
            final ImageReader r = ImageReader.newInstance(jpeg.getWidth(), jpeg.getHeight(), ImageFormat.JPEG, 2);
            r.setOnImageAvailableListener(imageListener, handler);
            reader = r;
            manager.openCamera(id, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    // Released (or switched) while opening: this device is no longer wanted.
                    if (r != reader) {
                        camera.close();
                        return;
                    }
                    device = camera;
                    startPreview();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    camera.close();
                    if (camera == device) {
                        device = null;
                    }
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    onDisconnected(camera);
                    MyLog.e("camera error " + error);
                }
            }, handler);
        } catch (CameraAccessException | RuntimeException e) {
            MyLog.e("open camera failed: " + e);
            releaseCamera();
        }
    }

    // Aspect ratio distance first, then the larger size
    private static double score(Size s, float ratio) {
        return Math.abs((double) s.getWidth() / s.getHeight() - ratio) * 1e8 - s.getWidth() * s.getHeight();
    }

    public void startPreview() {
        if (device == null || texture == null) {
            return;
        }
        try {
            if (session != null) {
                session.close();
                session = null;
            }
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface surface = new Surface(texture);
            final CaptureRequest.Builder builder = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(surface);
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            final CameraDevice camera = device;
            camera.createCaptureSession(Arrays.asList(surface, reader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession s) {
                            if (camera != device) {
                                return;
                            }
                            session = s;
                            try {
                                s.setRepeatingRequest(builder.build(), null, handler);
                            } catch (CameraAccessException | RuntimeException e) {
                                MyLog.e("preview failed: " + e);
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession s) {
                            MyLog.e("preview session failed");
                        }
                    }, handler);
        } catch (CameraAccessException | RuntimeException e) {
            MyLog.e("preview failed: " + e);
        }
    }

    // Takes a JPEG into the ImageReader; its listener gets the image.
    public void captureStillPicture() {
        if (session == null) {
            return;
        }
        try {
            CaptureRequest.Builder builder = device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(reader.getSurface());
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            builder.set(CaptureRequest.JPEG_ORIENTATION, orientation);
            session.capture(builder.build(), null, handler);
        } catch (CameraAccessException | RuntimeException e) {
            MyLog.e("capture failed: " + e);
        }
    }

    public void switchCamera(int width, int height) {
        facing = facing == CameraCharacteristics.LENS_FACING_BACK
                ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        releaseCamera();
        openCamera(width, height);
    }

    public void releaseCamera() {
        if (session != null) {
            session.close();
            session = null;
        }
        if (device != null) {
            device.close();
            device = null;
        }
        if (reader != null) {
            reader.close();
            reader = null;
        }
    }
}
