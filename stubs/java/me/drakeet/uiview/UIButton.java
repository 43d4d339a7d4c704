// Stand-in for UIButton (me.drakeet.uiview.UIButton): a Button whose background is drawn from the
// attributes of the committed me.drakeet.uiview.R (defaults in style uibutton): color_unpressed,
// or color_pressed (with alpha_pressed) while pressed; shape_type round (corners of radius) or
// rectangle; while pressed, ripple_color at ripple_alpha is laid over it. ripple_duration is not
// used: no animation is played.
package me.drakeet.uiview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

public class UIButton extends Button {
    private static final int SHAPE_ROUND = 0;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mColorPressed;
    private int mColorUnpressed;
    private int mRippleColor;
    private float mRippleAlpha;
    private float mAlphaPressed;
    private float mRadius;
    private int mShapeType;

    public UIButton(Context context) {
        this(context, null);
    }

    public UIButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UIButton, 0, R.style.uibutton);
        mColorPressed = a.getColor(R.styleable.UIButton_color_pressed, context.getResources().getColor(R.color.color_pressed));
        mColorUnpressed = a.getColor(R.styleable.UIButton_color_unpressed, context.getResources().getColor(R.color.transparent));
        mRippleColor = a.getColor(R.styleable.UIButton_ripple_color, context.getResources().getColor(R.color.ripple_color));
        mRippleAlpha = a.getFloat(R.styleable.UIButton_ripple_alpha, 0.3f);
        mAlphaPressed = a.getFloat(R.styleable.UIButton_alpha_pressed, 1f);
        mRadius = a.getDimension(R.styleable.UIButton_radius, context.getResources().getDimension(R.dimen.ui_radius));
        mShapeType = a.getInt(R.styleable.UIButton_shape_type, SHAPE_ROUND);
        a.recycle();
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRect.set(0, 0, getWidth(), getHeight());
        float vRadius = mShapeType == SHAPE_ROUND ? Math.min(mRadius, getHeight() / 2f) : 0;
        if (isPressed()) {
            mPaint.setColor(mColorPressed);
            mPaint.setAlpha((int) (Color.alpha(mColorPressed) * mAlphaPressed));
            canvas.drawRoundRect(mRect, vRadius, vRadius, mPaint);
            mPaint.setColor(mRippleColor);
            mPaint.setAlpha((int) (255 * mRippleAlpha));
        } else {
            mPaint.setColor(mColorUnpressed);
        }
        canvas.drawRoundRect(mRect, vRadius, vRadius, mPaint);
        super.onDraw(canvas);
    }
}
