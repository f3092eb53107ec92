/*
 * A movable, resizable sticker holding either an EditText or a Glide-loaded ImageView at child
 * index 0, under a delete button and a resize handle. While isEdit is true it draws a dashed
 * rectangle. dispatchTouchEvent turns a drag that starts in the bottom-right corner into a resize
 * of layoutParams width and height, and any other drag into a move of its left and top margins,
 * both kept inside superImg. setLocation must run after the view gets FrameLayout.LayoutParams and
 * before any drag, since both paths read layoutParams and superImg. cleanEdit leaves edit mode,
 * and a later tap restores it and calls RemoveListener.update.
 */
package com.kx.photoeffects.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.kx.photoeffects.R;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.DeviceUtils;

public class EditView extends FrameLayout implements View.OnClickListener {

    private ImageView delete;
    private ImageView size;
    private FrameLayout.LayoutParams layoutParams;
    private EditText editText;
    private ImageView photo;
    private boolean isEdit = true;
    private RemoveListener removeListener;
    private Paint paint;
    private int textSize = 14;  //字号
    /**
     * Inset of the dashed border from each edge, also used for child padding and, doubled, as the
     * side of the resize hit zone.
     */
    private float space = DeviceUtils.dip2px(6);
    private int type = 1;//操作类型，1...放大缩小；2...移动
    /**
     * Current left and top margins, kept as floats so move deltas add up before being truncated to
     * int margins.
     */
    private float mLeft, mTop;
    /**
     * Glide shows the placeholder while loading and the error image if the load fails, and skips
     * the fade-in.
     */
    RequestOptions options = RequestOptions.errorOf(R.drawable.error_img).placeholder(R.drawable.zwt).dontAnimate();


    public EditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public EditView(Context context) {
        this(context, null);
    }

    public EditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        setBackgroundColor(getResources().getColor(R.color.color_00000000));
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.color_FBFBFA));
        paint.setTextSize(textSize);
        paint.setStrokeWidth(DeviceUtils.dip2px(1));
        paint.setAntiAlias(true);
        paint.setPathEffect(new DashPathEffect(new float[]{15, 15}, 1));
        paint.setStyle(Paint.Style.STROKE);
        delete = new ImageView(getContext());
        // Only delete gets a click listener; resizing is detected from touch coordinates, not from
        // clicks on the size view.
        delete.setId(R.id.edit_delete);
        delete.setLayoutParams(new FrameLayout.LayoutParams(DeviceUtils.dip2px(22), DeviceUtils.dip2px(22)));
        delete.setImageResource(R.drawable.shanchu_cha);
        addView(delete);
        size = new ImageView(getContext());
        size.setId(R.id.edit_chicun);
        size.setImageResource(R.drawable.suofang);
        FrameLayout.LayoutParams sizeParams = new FrameLayout.LayoutParams(DeviceUtils.dip2px(22), DeviceUtils.dip2px(22));
        // The hit zone that dispatchTouchEvent checks here is a 2*space square, not the 22 dip
        // image.
        sizeParams.gravity = Gravity.END | Gravity.BOTTOM;
        size.setLayoutParams(sizeParams);
        addView(size);
        delete.setOnClickListener(this);
    }

    /**
     * The sticker is centered on this view and kept inside it. Its edges are compared directly
     * with this view's margins, so both are expected to share the same parent coordinates.
     */
    private View superImg;

    /**
     * Only the first call that finds layout params takes effect. A call made while getLayoutParams
     * is null leaves layoutParams null, so a later call retries.
     */
    public void setLocation(View view) {
        if (layoutParams != null) {
            return;
        }
        superImg = view;
        this.layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        if (layoutParams != null) {
            // Integer centering: a view 600 wide at left 20, with a sticker width of 200, gives
            // (600 - 200) / 2 + 20 = 220.
            mLeft = (view.getWidth() - layoutParams.width) / 2 + view.getLeft();
            mTop = (view.getHeight() - layoutParams.height) / 2 + view.getTop();
            layoutParams.setMargins((int) mLeft, (int) mTop, 0, 0);
        }
    }


    /**
     * The rectangle is inset by space so it runs along the padding of the text or image child, and
     * it stops being drawn once isEdit turns false.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isEdit) {
            canvas.drawRect(space, space, getWidth() - space, getHeight() - space, paint);
        }
    }

    float oldX;
    float oldY;
    int touchWidth, touchHeight;

    /**
     * super runs first so children still get the event; the delete button can click and the
     * EditText can take focus. Its result is ignored and true is returned, so this view keeps the
     * whole gesture.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        super.dispatchTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isEdit) {
                    // Width 300 and space 18 accept x >= 264. Resizing tracks local coordinates
                    // because the top-left stays put. A move tracks raw screen coordinates because
                    // the view moves under the finger.
                    if (event.getX() >= getWidth() - space * 2 && event.getY() >= getHeight() - space * 2) {
                        type = 1;
                        oldX = event.getX();    // Movement start points
                        oldY = event.getY();
                    } else {
                        type = 2;
                        oldX = event.getRawX();
                        oldY = event.getRawY();
                    }

                } else {
                    // A tap on a finished sticker reopens it: update is called first, then
                    // handles, focus and border return, and the same press starts a move.
                    if (removeListener != null) {
                        removeListener.update();
                    }
                    isEdit = true;
                    type = 2;
                    oldX = event.getRawX();
                    oldY = event.getRawY();
                    delete.setVisibility(View.VISIBLE);
                    size.setVisibility(View.VISIBLE);
                    if (editText != null) {
                        editText.setFocusable(true);
                        editText.setFocusableInTouchMode(true);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isEdit) {
                    if (type == 1) {///放大/缩小
                        // New size is the current size plus finger travel since the anchor: width
                        // 200, oldX 190 and x 210 give 220.
                        touchWidth = (int) (getWidth() + event.getX() - oldX);
                        touchHeight = (int) (getHeight() + event.getY() - oldY);
                        // If the left or top edge lies outside superImg, or the new size would
                        // cross superImg's right or bottom edge, the event is dropped. The
                        // anchor is not advanced, so the travel keeps adding up.
                        if (mLeft < superImg.getLeft()
                                || mLeft > superImg.getRight() - touchWidth
                                || mTop < superImg.getTop()
                                || mTop > superImg.getBottom() - touchHeight) {
                            return true;
                        }
                        layoutParams.width = touchWidth;
                        layoutParams.height = touchHeight;
                        // Size is clamped to superImg and to the minimum size. The anchor moves
                        // only when no clamp applied, so a clamped size leaves the limit only once
                        // the finger returns past the old anchor.
                        if (layoutParams.width > superImg.getWidth()) {
                            layoutParams.width = superImg.getWidth();
                        } else if (layoutParams.width < this.getMinimumWidth()) {
                            layoutParams.width = this.getMinimumWidth();
                        } else {
                            oldX = event.getX();
                        }
                        if (layoutParams.height > superImg.getHeight()) {
                            layoutParams.height = superImg.getHeight();
                        } else if (layoutParams.height < this.getMinimumHeight()) {
                            layoutParams.height = this.getMinimumHeight();
                        } else {
                            oldY = event.getY();
                        }
                    } else {    //移动
                        // Margins move by raw travel and are clamped: with superImg left 0, right
                        // 500 and width 200, mLeft stays within 0 to 300.
                        mLeft += event.getRawX() - oldX;
                        mTop += event.getRawY() - oldY;
                        if (mLeft < superImg.getLeft()) {
                            mLeft = superImg.getLeft();
                        } else if (mLeft > superImg.getRight() - layoutParams.width) {
                            mLeft = superImg.getRight() - layoutParams.width;
                        } else {
                            oldX = event.getRawX();
                        }
                        // All four limits come from superImg's edges.
                        if (mTop < superImg.getTop()) {
                            mTop = superImg.getTop();
                        } else if (mTop > superImg.getBottom() - layoutParams.height) {
                            mTop = superImg.getBottom() - layoutParams.height;
                        } else {
                            oldY = event.getRawY();
                        }
                        layoutParams.leftMargin = (int) mLeft;
                        layoutParams.topMargin = (int) mTop;
                    }
                    setLayoutParams(layoutParams);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                oldX = 0;
                oldY = 0;
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_delete:    //关闭
                if (editText != null) {
                    setVisibility(View.GONE);
                } else {
                    if (removeListener != null) {
                        removeListener.remove(this);
                    }
                    cleanEdit();
                    ViewGroup viewGroup = (ViewGroup) getParent();
                    if (viewGroup != null) {
                        viewGroup.removeView(this);
                    }
                }
                break;
        }
    }

    public void cleanEdit() {
        // Hides both handles, stops the EditText from taking focus, and redraws so onDraw drops
        // the dashed border.
        isEdit = false;
        delete.setVisibility(View.GONE);
        size.setVisibility(View.GONE);
        if (editText != null) {
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
        }
        invalidate();
    }

    /**
     * 重新编辑
     */
    public void setEdit(boolean flag) {
        // true restores handles and focus without invalidating, so the border returns on the next
        // redraw; false delegates to cleanEdit.
        if (flag) {
            isEdit = true;
            delete.setVisibility(View.VISIBLE);
            size.setVisibility(View.VISIBLE);
            if (editText != null) {
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
            }
        } else {
            cleanEdit();
        }
    }

    public void setEditView() {
        // Text that DataUtils.isEmpty rejects hides the whole sticker. Otherwise, and always for
        // an image, edit mode ends.
        if (editText != null) {
            if (DataUtils.isEmpty(editText.getText().toString())) {
                setVisibility(View.GONE);
                return;
            }
        }
        setEdit(false);
    }

    public void setEditText() {
        // Dropping any photo keeps one content child at a time. The EditText is built once and
        // reused on later calls.
        if (photo != null) {
            removeView(photo);
            photo = null;
        }
        isEdit = true;
        if (editText == null) {
            editText = new EditText(getContext());
            editText.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            editText.setPadding((int) space * 2, (int) space, (int) space * 2, (int) space);
            editText.setTextSize(textSize);
            editText.setHint("请输入文字");
            editText.setEllipsize(TextUtils.TruncateAt.END);
            editText.setTextColor(getResources().getColor(R.color.color_FFFFFF));
            editText.setHintTextColor(getResources().getColor(R.color.color_FFFFFF));
            editText.setBackground(null);
            editText.setShadowLayer(1, 4, 5, getResources().getColor(R.color.color_000000));
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            // Index 0 keeps the EditText under the delete and size handles added in init.
            addView(editText, 0);
        }
    }

    public void setImageView(Object obj) {
        if (editText != null) {
            removeView(editText);
            editText = null;
        }
        isEdit = true;
        if (photo == null) {
            photo = new ImageView(getContext());
            photo.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            photo.setPadding((int) space, (int) space, (int) space, (int) space);
            addView(photo, 0);
        }
        // Each call starts a new load into the same ImageView, first showing a half-size
        // thumbnail. obj is passed unchanged to Glide.load.
        Glide.with(getContext()).load(obj).thumbnail(0.5f).apply(options).into(photo);
    }

    public void setRemoveListener(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    /**
     * 删除监听
     */
    public interface RemoveListener {
        /**
         * Called from onClick before the view leaves its parent, and only for image stickers.
         */
        void remove(EditView editView);

        /**
         * Called when a tap puts a finished sticker back into edit mode, before its handles
         * return.
         */
        void update();
    }
}
