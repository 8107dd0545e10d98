// Stand-in for fresco-helper's PhotoDraweeView (that library is not served here), written from
// the app's callers: a SimpleDraweeView that fits its picture and reports taps (no zooming).
package com.facebook.fresco.helper.photoview.photodraweeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class PhotoDraweeView extends SimpleDraweeView {

    private int imageWidth = 0;
    private int imageHeight = 0;
    private OnPhotoTapListener photoTapListener = null;
    private OnViewTapListener viewTapListener = null;

    /** Where the last touch was lifted, for the click it makes. */
    private boolean touched = false;
    private float touchX = 0;
    private float touchY = 0;

    public PhotoDraweeView(Context context) {
        super(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Records the loaded picture's size; the picture is shown whole, centred in the view. */
    public void update(int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        if (hasHierarchy()) {
            getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        }
        invalidate();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
        setClickable(photoTapListener != null || viewTapListener != null || isClickable());
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
        setClickable(photoTapListener != null || viewTapListener != null || isClickable());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                touched = true;
                touchX = event.getX();
                touchY = event.getY();
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_CANCEL:
                touched = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * A click (a tap, or a key/programmatic click, taken at the view's centre) on the picture
     * reports onPhotoTap with x and y as fractions of the picture; outside it, onViewTap with
     * view pixels. Until the picture's size is known, the whole view counts as the picture.
     */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        float x = touched ? touchX : getWidth() / 2f;
        float y = touched ? touchY : getHeight() / 2f;
        touched = false;

        float left = getPaddingLeft();
        float top = getPaddingTop();
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float picWidth = contentWidth;
        float picHeight = contentHeight;
        if (imageWidth > 0 && imageHeight > 0 && contentWidth > 0 && contentHeight > 0) {
            float scale = Math.min(contentWidth / imageWidth, contentHeight / imageHeight);
            picWidth = imageWidth * scale;
            picHeight = imageHeight * scale;
            left += (contentWidth - picWidth) / 2f;
            top += (contentHeight - picHeight) / 2f;
        }

        // A tap inside the picture when no photo-tap listener is set reports nothing in this stub.
        // fresco-helper's view, like PhotoView, falls through to onViewTap in that case. So a
        // caller that sets only the view-tap listener hears every tap in the library, but only
        // taps outside the picture here.
        if (picWidth > 0 && picHeight > 0
                && x >= left && x <= left + picWidth && y >= top && y <= top + picHeight) {
            if (photoTapListener != null) {
                photoTapListener.onPhotoTap(this, (x - left) / picWidth, (y - top) / picHeight);
                return true;
            }
        } else if (viewTapListener != null) {
            viewTapListener.onViewTap(this, x, y);
            return true;
        }
        return handled;
    }
}
