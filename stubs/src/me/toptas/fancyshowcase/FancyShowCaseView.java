// Stand-in for FancyShowCaseView (me.toptas.fancyshowcase, not served): a small working overlay
// over the activity, in the background colour, with the focused view left clear inside the focus
// shape, holding the inflated custom layout; it goes away on hide() (or on a touch when
// closeOnTouch is set).
package me.toptas.fancyshowcase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import me.toptas.fancyshowcase.listener.OnViewInflateListener;

@SuppressLint("ViewConstructor")
public class FancyShowCaseView extends FrameLayout {
    private final Activity activity;
    private final View focusView;
    private final FocusShape focusShape;
    private final double focusCircleRadiusFactor;
    private final int backgroundColor;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private FancyShowCaseView(Builder builder) {
        super(builder.activity);
        activity = builder.activity;
        focusView = builder.focusView;
        focusShape = builder.focusShape;
        focusCircleRadiusFactor = builder.focusCircleRadiusFactor;
        backgroundColor = builder.backgroundColor;
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setClickable(true);
        if (builder.closeOnTouch) setOnClickListener(v -> hide());
        if (builder.customViewRes != 0) {
            View custom = LayoutInflater.from(activity).inflate(builder.customViewRes, this, false);
            addView(custom);
            if (builder.viewInflateListener != null) builder.viewInflateListener.onViewInflated(custom);
        }
    }

    public void show() {
        if (getParent() != null) return;
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
    }

    public boolean isShowing() {
        return getParent() != null;
    }

    public FocusShape getFocusShape() {
        return focusShape;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        if (focusView != null && focusView.getWidth() > 0) {
            int[] own = new int[2];
            int[] target = new int[2];
            getLocationInWindow(own);
            focusView.getLocationInWindow(target);
            float cx = target[0] - own[0] + focusView.getWidth() / 2f;
            float cy = target[1] - own[1] + focusView.getHeight() / 2f;
            float radius = (float) (Math.hypot(focusView.getWidth(), focusView.getHeight()) / 2 * focusCircleRadiusFactor);
            canvas.drawCircle(cx, cy, radius, clearPaint);
        }
        super.onDraw(canvas);
    }

    public static class Builder {
        private final Activity activity;
        private View focusView;
        private boolean closeOnTouch = true;
        private FocusShape focusShape = FocusShape.CIRCLE;
        private double focusCircleRadiusFactor = 1.0;
        private int backgroundColor = Color.argb(0xBB, 0, 0, 0);
        private int customViewRes;
        private OnViewInflateListener viewInflateListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder focusOn(View view) {
            focusView = view;
            return this;
        }

        public Builder closeOnTouch(boolean close) {
            closeOnTouch = close;
            return this;
        }

        public Builder focusShape(FocusShape shape) {
            focusShape = shape;
            return this;
        }

        public Builder focusCircleRadiusFactor(double factor) {
            focusCircleRadiusFactor = factor;
            return this;
        }

        /** The overlay here is never animated. */
        public Builder disableFocusAnimation() {
            return this;
        }

        public Builder backgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder customView(int layoutResource, OnViewInflateListener listener) {
            customViewRes = layoutResource;
            viewInflateListener = listener;
            return this;
        }

        public FancyShowCaseView build() {
            return new FancyShowCaseView(this);
        }
    }
}
