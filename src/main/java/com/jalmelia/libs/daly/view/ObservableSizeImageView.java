package com.jalmelia.libs.daly.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * AspectRatioImageView that tells a listener when its size changes (for instance once it is first
 * measured, so that an image can be loaded for that size).
 */
public class ObservableSizeImageView extends AspectRatioImageView {

    public interface OnSizeChangedListener {
        void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight);
    }

    @Nullable
    private OnSizeChangedListener onSizeChangedListener;

    public ObservableSizeImageView(Context context) {
        super(context);
    }

    public ObservableSizeImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableSizeImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces any earlier listener.
     */
    public void setOnSizeChangedListener(@Nullable OnSizeChangedListener listener) {
        // Null removes the listener.
        this.onSizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The listener runs after the view's own handling, during layout on the UI thread. On the
        // first sizing, oldWidth and oldHeight are 0.
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizeChangedListener != null) {
            onSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
