/*
 * Fits a picture into photoLayout and dresses it with an optional four-strip frame and a mat,
 * whose widths frameW and matW become icon's padding so both sit inside photoLayout. setIcon must
 * run first, on a measured view. It stores the scaled bitmap that setBtFrame sizes the strips
 * from, and it centers photoLayout using the measured size. setPoster, setBackground, setMat and
 * setBtFrame clear each other in set ways. The isBg flag they maintain decides whether
 * getScreenshot captures the whole view or only photoLayout.
 */
package com.kx.photoeffects.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.kx.photoeffects.R;
import com.kx.photoeffects.util.ColorMatrixUtils;
import com.kx.photoeffects.util.NinePatchBuilder;
import com.yc.basis.http.BaseHttpListener;
import com.yc.basis.utils.BitmapUtils;
import com.yc.basis.utils.DeviceUtils;

/**
 * Picture inside photoLayout with optional edge strips around it and an optional mat behind it. A
 * full-size overlay is drawn above everything. One finger drags photoLayout and a pinch scales it.
 */
public class PhotoView extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener {

    private ImageView icon;
    private ImageView bottom;
    private ImageView left;
    private ImageView top;
    private ImageView right;

    private ImageView poster;
    /**
     * True when getScreenshot captures the whole view rather than photoLayout.
     */
    private boolean isBg = false;
    /**
     * Scaled copy made by setIcon; setBtFrame does nothing while it is null.
     */
    private Bitmap bitmap;
    private FrameLayout photoLayout;
    private BaseHttpListener listener;
    private int frameW = 0; //边框宽度 镜框
    private int matW = 0; //卡纸宽度
    /**
     * Target length of the picture's longer side: width for landscape and square pictures, height
     * for portrait ones.
     */
    private float maxW = DeviceUtils.dip2px(270);
    private float maxH = DeviceUtils.dip2px(270);

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Created before init, with this view as listener, so onScale receives pinches.
        scaleGestureDetector = new ScaleGestureDetector(context, this);
        init();
    }

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        // Inflated without attaching, then added. poster is added after it, so the overlay is
        // drawn over the picture.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.g_photo_view, this, false);
        photoLayout = view.findViewById(R.id.fl_photo_view);
        icon = view.findViewById(R.id.iv_photo_view_icon);
        left = view.findViewById(R.id.iv_photo_view_left);
        top = view.findViewById(R.id.iv_photo_view_top);
        right = view.findViewById(R.id.iv_photo_view_right);
        bottom = view.findViewById(R.id.iv_photo_view_bottom);
        poster = new ImageView(getContext());
        poster.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        poster.setScaleType(ImageView.ScaleType.FIT_XY);
        this.addView(view);
        this.addView(poster);
    }

    /**
     * a is a percent: 50 gives alpha 0.5.
     */
    public void setLayoutAlpha(int a) {
        photoLayout.setAlpha(a / 100f);
    }

    public void setIcon(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        // A 1080x720 picture with maxW 810 px scales by 0.75 to 810x540. top and bottom are
        // re-added so they become the last children of photoLayout and draw over left and right.
        if (bitmap.getWidth() >= bitmap.getHeight()) {
            matrix.postScale(maxW / bitmap.getWidth(), maxW / bitmap.getWidth());
            photoLayout.removeView(top);
            photoLayout.removeView(bottom);
            photoLayout.addView(top);
            photoLayout.addView(bottom);
        } else {
            matrix.postScale(maxH / bitmap.getHeight(), maxH / bitmap.getHeight());
        }
        this.bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) photoLayout.getLayoutParams();
        layoutParams.width = this.bitmap.getWidth();
        layoutParams.height = this.bitmap.getHeight();
        // Centering uses the measured size: width 1000 and picture width 810 give a left margin of
        // 95.
        layoutParams.leftMargin = (getMeasuredWidth() - this.bitmap.getWidth()) / 2;
        layoutParams.topMargin = (getMeasuredHeight() - this.bitmap.getHeight()) / 2;
        photoLayout.setLayoutParams(layoutParams);
        icon.setImageBitmap(this.bitmap);
        // Reapplied so any frame or mat already set keeps its room around the new picture.
        icon.setPadding(frameW + matW, frameW + matW, frameW + matW, frameW + matW);
    }

    public void setIconFilter(int position) {
        // 0 means no filter; any other position selects entry position - 1 of
        // ColorMatrixUtils.color.
        if (position != 0) {
            icon.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(ColorMatrixUtils.color.get(position - 1))));
        } else {
            icon.clearColorFilter();
        }
    }

    public void setBtFrame(Bitmap leftBitmap, Bitmap topBitmap, Bitmap rightBitmap, Bitmap bottomBitmap) {
        if (bitmap == null || leftBitmap == null || topBitmap == null || rightBitmap == null || bottomBitmap == null) {
            return;
        }
        left.setVisibility(View.VISIBLE);
        top.setVisibility(View.VISIBLE);
        right.setVisibility(View.VISIBLE);
        bottom.setVisibility(View.VISIBLE);
        Matrix matrix = new Matrix();
        // One factor scales all four strips. For a portrait or square picture it maps the left
        // strip's height onto the picture height; otherwise it maps the top strip's width onto the
        // picture width. A 540x810 picture with a 40x1000 left strip gives 0.81, so the left strip
        // becomes about 32x810 and frameW 32.
        if (bitmap.getHeight() >= bitmap.getWidth()) {
            matrix.postScale((float) bitmap.getHeight() / leftBitmap.getHeight(), (float) bitmap.getHeight() / leftBitmap.getHeight());
        } else {
            matrix.postScale((float) bitmap.getWidth() / topBitmap.getWidth(), (float) bitmap.getWidth() / topBitmap.getWidth());
        }
        // leftBitmap is replaced by its scaled copy, so frameW and the sizes below use scaled
        // dimensions.
        leftBitmap = Bitmap.createBitmap(leftBitmap, 0, 0, leftBitmap.getWidth(), leftBitmap.getHeight(), matrix, true);
        left.setImageBitmap(leftBitmap);
        right.setImageBitmap(Bitmap.createBitmap(rightBitmap, 0, 0, rightBitmap.getWidth(), rightBitmap.getHeight(), matrix, true));
        top.setImageBitmap(Bitmap.createBitmap(topBitmap, 0, 0, topBitmap.getWidth(), topBitmap.getHeight(), matrix, true));
        bottom.setImageBitmap(Bitmap.createBitmap(bottomBitmap, 0, 0, bottomBitmap.getWidth(), bottomBitmap.getHeight(), matrix, true));
        frameW = leftBitmap.getWidth();
        // Sizes come from the scaled left strip. For portrait, top and bottom get it turned
        // sideways; for landscape, left and right get its own size.
        if (bitmap.getHeight() >= bitmap.getWidth()) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) top.getLayoutParams();
            layoutParams.width = leftBitmap.getHeight();
            layoutParams.height = leftBitmap.getWidth();
            top.setLayoutParams(layoutParams);
            layoutParams = (FrameLayout.LayoutParams) bottom.getLayoutParams();
            layoutParams.width = leftBitmap.getHeight();
            layoutParams.height = leftBitmap.getWidth();
            bottom.setLayoutParams(layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) left.getLayoutParams();
            layoutParams.width = leftBitmap.getWidth();
            layoutParams.height = leftBitmap.getHeight();
            left.setLayoutParams(layoutParams);
            layoutParams = (FrameLayout.LayoutParams) right.getLayoutParams();
            layoutParams.width = leftBitmap.getWidth();
            layoutParams.height = leftBitmap.getHeight();
            right.setLayoutParams(layoutParams);
        }
        // Adding a frame clears any overlay, and setPoster(null) recomputes isBg from the
        // background.
        setPoster(null);
        icon.setPadding(frameW + matW, frameW + matW, frameW + matW, frameW + matW);
    }

    public void setBtFrame2(Bitmap leftBitmap, Bitmap topBitmap, Bitmap rightBitmap, Bitmap bottomBitmap) {
        // Sets the strips' backgrounds rather than their images, and leaves their visibility,
        // frameW and icon's padding unchanged.
        left.setBackground(new NinePatchBuilder(getResources(), leftBitmap).build());
        top.setBackground(new NinePatchBuilder(getResources(), topBitmap).build());
        right.setBackground(new NinePatchBuilder(getResources(), rightBitmap).build());
        bottom.setBackground(new NinePatchBuilder(getResources(), bottomBitmap).build());
    }

    public void removeBtFrame() {
        left.setVisibility(View.GONE);
        top.setVisibility(View.GONE);
        right.setVisibility(View.GONE);
        bottom.setVisibility(View.GONE);
        // With frameW back at 0, the padding keeps only the mat's width.
        frameW = 0;
        icon.setPadding(matW, matW, matW, matW);
    }

    public void setMat(Bitmap bitmap) {
        // The mat is icon's background, so it shows in the padding between frame and picture. A
        // non-null mat takes dip2px(5) and clears the overlay.
        if (bitmap == null) {
            matW = 0;
            icon.setBackground(null);
        } else {
            icon.setBackground(new BitmapDrawable(getResources(), bitmap));
            matW = DeviceUtils.dip2px(5);
            setPoster(null);
        }
        icon.setPadding(frameW + matW, frameW + matW, frameW + matW, frameW + matW);
    }

    /**
     * A non-null overlay removes the frame, the mat and the background. isBg must be set after
     * setBackground(null), because that call sets it to false. A null overlay keeps isBg while a
     * picture background (wall or scene) is set.
     */
    public void setPoster(Bitmap bitmap) {
        if (bitmap == null) {
            isBg = getBackground() instanceof BitmapDrawable;
        } else {
            removeBtFrame();
            setMat(null);
            setBackground(null);
            isBg = true;
        }
        if (poster != null) {
            poster.setImageBitmap(bitmap);
        }
    }

    float oldX;
    float oldY;
    private ScaleGestureDetector scaleGestureDetector;
    boolean isMove = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // success("") is called on every touch event, before any handling.
        if (listener != null) {
            listener.success("");
        }
        // Fed first so onScale can clear isMove before the move branch runs for the same event.
        // isMove is set again only on the next ACTION_DOWN, so dragging stays off for the rest of
        // a gesture once onScale has run.
        scaleGestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getPointerCount() == 1) {
                    oldX = event.getRawX();
                    oldY = event.getRawY();
                    isMove = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:   //滑动
                if (event.getPointerCount() == 1 && isMove) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) photoLayout.getLayoutParams();
                    // Compound assignment truncates to int: leftMargin 95 plus 3.7 px of travel
                    // gives 98, while the anchor still moves to the new raw point.
                    layoutParams.leftMargin += event.getRawX() - oldX;
                    layoutParams.topMargin += event.getRawY() - oldY;
                    photoLayout.setLayoutParams(layoutParams);
                    oldX = event.getRawX();    // Movement start points
                    oldY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:

                break;
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The factor is the ratio since the previous scale event, so multiplying it into
        // currentScale keeps the total scale.
        float scaleFactor = detector.getScaleFactor();
        isMove = false;
        // Pushing further past a limit is ignored; otherwise the product is clamped: 2.4 times 1.1
        // gives 2.64, stored as 2.5.
        if (scaleFactor < 1 && currentScale <= SCALE_MIN) {
            return true;
        } else if (scaleFactor > 1 && currentScale >= SCALE_MAX) {
            return true;
        }

        currentScale = Math.max(SCALE_MIN, Math.min(SCALE_MAX, currentScale * scaleFactor));
        // Scaling changes only drawing around photoLayout's pivot and leaves its layout params, so
        // margins and the size set by setIcon stay as they were.
        photoLayout.setScaleX(currentScale);
        photoLayout.setScaleY(currentScale);
        return true;
    }

    //缩放的最大倍数
    public final float SCALE_MAX = 2.5f;
    //缩放的最小倍数
    public final float SCALE_MIN = 0.4f;
    /**
     * Shared across pinches and not reset by setIcon, so a new picture keeps the current zoom.
     */
    private float currentScale = 1.0f;

    /**
     * Returning true lets the detector keep reporting this pinch to onScale.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    /**
     * A null background becomes plain white. A non-null one clears the overlay image, so a
     * background replaces a poster.
     */
    @Override
    public void setBackground(Drawable background) {
        if (background == null) {
            isBg = false;
            super.setBackgroundColor(getResources().getColor(R.color.color_FFFFFF));
        } else {
            isBg = true;
            // poster is checked because the FrameLayout constructor can call setBackground
            // before init runs.
            if (poster != null) {
                poster.setImageBitmap(null);
            }
            super.setBackground(background);
        }
    }

    /**
     * The whole view is captured when a background or overlay is set. Otherwise only photoLayout is
     * captured.
     */
    public Bitmap getScreenshot() {
        if (isBg) {
            return BitmapUtils.getViewBp(this);
        } else {
            return BitmapUtils.getViewBp(photoLayout);
        }
    }

    /**
     * The listener gets success("") for each touch event this view receives.
     */
    public void setListener(BaseHttpListener listener) {
        this.listener = listener;
    }
}
