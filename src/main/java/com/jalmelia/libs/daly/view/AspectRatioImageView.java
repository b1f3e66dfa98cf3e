/*
 * Sets the view's measured height from its width, or its width from its height, by a fixed ratio.
 * init reads the ratio, the switch and the dominant side from layout attributes, setRatio changes
 * them at runtime, and onMeasure applies them after the normal measurement. The one-argument
 * constructor reads no attributes, so such a view starts with the ratio off.
 */
package com.jalmelia.libs.daly.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.jalmelia.libs.daly.R;
import com.jalmelia.libs.daly.utils.MathHelper;

/**
 * ImageView that can force its measured size to a width/height ratio, keeping one side (the dominant
 * measurement: 0 width, 1 height) and deriving the other. Attributes: aspectRatio, aspectRatioEnabled,
 * dominantMeasurement (R.styleable.AspectRatioImageView).
 */
public class AspectRatioImageView extends AppCompatImageView {

    public static final int MEASUREMENT_WIDTH = 0;
    public static final int MEASUREMENT_HEIGHT = 1;

    private static final float DEFAULT_ASPECT_RATIO = 1f;

    private boolean enableRatio = false;
    private float ratio = DEFAULT_ASPECT_RATIO;
    private int dominantMeasurement = MEASUREMENT_WIDTH;

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AspectRatioImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        // A view with no attributes keeps the defaults: ratio 1, ratio off, width dominant.
        if (attrs == null) return;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView);
        ratio = array.getFloat(R.styleable.AspectRatioImageView_aspectRatio, DEFAULT_ASPECT_RATIO);
        if (MathHelper.INSTANCE.floatEquals(ratio, 0f)) {
            // a zero ratio cannot be applied
            ratio = DEFAULT_ASPECT_RATIO;
        } else {
            // The switch is read only for a non-zero ratio, so a zero ratio in XML leaves the
            // ratio off whatever aspectRatioEnabled says.
            enableRatio = array.getBoolean(R.styleable.AspectRatioImageView_aspectRatioEnabled, false);
        }
        // Any value other than 1 takes the width branch in onMeasure.
        dominantMeasurement = array.getInt(R.styleable.AspectRatioImageView_dominantMeasurement, MEASUREMENT_WIDTH);
        array.recycle();
    }

    public float getRatio() {
        return ratio;
    }

    /**
     * Applies the width/height ratio from the next layout on; a zero ratio turns it off.
     */
    public void setRatio(float ratio) {
        // Zero turns the ratio off but leaves the previous ratio stored, so getRatio still returns
        // it.
        enableRatio = !MathHelper.INSTANCE.floatEquals(ratio, 0f);
        if (enableRatio) this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!enableRatio) return;
        if (dominantMeasurement == MEASUREMENT_HEIGHT) {
            // The height is kept and the width derived from it. For example, a ratio of 1.5 with a
            // 200 px height gives a 300 px width.
            setMeasuredDimension((int) (getMeasuredHeight() * ratio), getMeasuredHeight());
        } else {
            // The height is the width divided by the ratio, truncated: 301 px at a ratio of 1.5
            // gives 200.67, which becomes 200. The result ignores the parent's height spec.
            setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() / ratio));
        }
    }
}
