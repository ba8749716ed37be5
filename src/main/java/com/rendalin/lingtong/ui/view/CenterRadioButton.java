/*
 * Pads a RadioButton so that one of its compound drawables and its text sit together, centered
 * along that side's axis. The side comes from the first CenterRadioButton styleable attribute,
 * which the constructors read once. The padding is recomputed in onSizeChanged because it needs
 * the final width and height. Each side method reads only its own drawable and does nothing when
 * that drawable is absent.
 */
package com.rendalin.lingtong.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.util.photo.BitmapUtil;

/*******************************************************************************
 * <p>
 * Title: CenterRadioButton
 * </P>
 * <p>
 * a center RadioButton
 * </p>
 *
 ******************************************************************************/
public class CenterRadioButton extends RadioButton {

    /**
     * 0 centers the top drawable, 1 the left, 2 the bottom and 3 the right; any other value leaves
     * the padding untouched.
     */
    private int centerType = 0;

    public CenterRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CenterRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * set properties
     */
    private void initView(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CenterRadioButton);
        // Index 0 is the first attribute of the styleable array; it defaults to 0, which means top
        // centering.
        centerType = typedArray.getInt(0, 0);
        typedArray.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        switch (centerType) {
            case 0:
                topCenter();
                break;
            case 1:
                leftCenter();
                break;
            case 2:
                bottomCenter();
                break;
            case 3:
                rightCenter();
                break;

            default:
                break;
        }

    }

    private void topCenter() {
        // getCompoundDrawables returns the drawables in the order left, top, right, bottom, so
        // index 1 is the top one.
        Drawable drawable = getCompoundDrawables()[1];
        if (drawable == null) {
            return;
        }
        Bitmap bitmap = BitmapUtil.drawableToBitmap(drawable);

        int bitmapHeight = bitmap.getHeight();
        int textSize;
        // The actual height of the text
        Paint paint = getPaint();
        String text = getText().toString();
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        // Empty text adds neither height nor drawable padding, so the icon alone is centered.
        textSize = TextUtils.isEmpty(text) ? 0 : rect.height();

        int textPadding = TextUtils.isEmpty(text) ? 0
                : getCompoundDrawablePadding();

        int height = getHeight();

        // Half the space left after the icon and the text. Example: height 100, icon 40 and text
        // 20 give 20, and with a drawable padding of 8 the top padding becomes 12, so icon, gap
        // and text are centered as one block. Math.abs keeps the half non-negative when the
        // content is taller than the view.
        int bottomPadding = Math.abs(height - bitmapHeight - textSize) >> 1;
        // setPadding replaces all four sides, so any padding set in XML is reset to 0 on the other
        // three.
        setPadding(0, bottomPadding - textPadding, 0, 0);
    }

    private void leftCenter() {
        Drawable drawable = getCompoundDrawables()[0];
        if (drawable == null) {
            return;
        }
        Bitmap bitmap = BitmapUtil.drawableToBitmap(drawable);
        // For this horizontal case, the drawable's width is measured against the view's width,
        // while the text still contributes its bound height.
        int bitmapHeight = bitmap.getWidth();
        int textSize;
        // The actual height of the text
        Paint paint = getPaint();
        String text = getText().toString();
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        textSize = TextUtils.isEmpty(text) ? 0 : rect.height();
        int height = getWidth();
        int textPadding = TextUtils.isEmpty(text) ? 0
                : getCompoundDrawablePadding();
        int bottomPadding = Math.abs(height - bitmapHeight - textSize) >> 1;
        setPadding(bottomPadding - textPadding, 0, 0, 0);
    }

    private void bottomCenter() {
        Drawable drawable = getCompoundDrawables()[3];
        if (drawable == null) {
            return;
        }
        Bitmap bitmap = BitmapUtil.drawableToBitmap(drawable);
        int bitmapHeight = bitmap.getHeight();
        int textSize;
        // The actual height of the text
        Paint paint = getPaint();
        String text = getText().toString();
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        textSize = TextUtils.isEmpty(text) ? 0 : rect.height();
        int height = getHeight();
        int textPadding = TextUtils.isEmpty(text) ? 0
                : getCompoundDrawablePadding();
        // Without Math.abs the difference keeps its sign, so content taller than the view gives a
        // negative padding.
        int topPadding = (height - bitmapHeight - textSize) >> 1;
        setPadding(0, 0, 0, topPadding - textPadding);

    }

    private void rightCenter() {
        Drawable drawable = getCompoundDrawables()[2];
        if (drawable == null) {
            return;
        }
        Bitmap bitmap = BitmapUtil.drawableToBitmap(drawable);
        int bitmapHeight = bitmap.getWidth();
        int textSize;
        // The actual height of the text
        Paint paint = getPaint();
        String text = getText().toString();
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        textSize = TextUtils.isEmpty(text) ? 0 : rect.height();
        int width = getWidth();
        int textPadding = TextUtils.isEmpty(text) ? 0
                : getCompoundDrawablePadding();
        int topPadding = (width - bitmapHeight - textSize) >> 1;
        setPadding(0, 0, topPadding - textPadding, 0);
    }

}
