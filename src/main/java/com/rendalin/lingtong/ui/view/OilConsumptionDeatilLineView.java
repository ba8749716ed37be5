/*
 * Draws a horizontal bar split into valid and invalid fuel use, scaled so that totalOil litres
 * span the full width, with an upward triangle and a litre label below the end of each segment.
 * setData stores an OilConsumption and creates all the paints; draw paints nothing until data is
 * set, and it recomputes all geometry from the current size each time. The inner OilConsumption
 * holds the two litre amounts. It is a non-static inner class, so creating one needs an instance
 * of this view.
 */
package com.rendalin.lingtong.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

public class OilConsumptionDeatilLineView extends View {
    private final String TAG = "OilConsumptionDeatilLineView";
    private Paint borderPaint;
    private Paint trianglePaint01;
    private Paint trianglePaint02;
    private Paint linePaint01;
    private Paint linePaint02;
    private Paint textPaint;

    private int borderPaintColor = 0xff000000;
    private int textPaintColor = 0xff000000;
    private int linePaintColor01 = 0xFFFF6633;
    private int linePaintColor02 = 0xFF6699FF;
    private int trianglePaintColor01 = 0xFFFF6633;
    private int trianglePaintColor02 = 0xFF6699FF;
    private float borderRectTop;
    private float borderRectBottom;
    private float validLineWidth;
    private float invalidLineWidth;
    private OilConsumption data;
    private float triangleHeight;
    private float triangleHalfWidth;
    /**
     * Litres that fill the whole width; with 8, each litre takes one eighth of it.
     */
    private int totalOil = 8;
    private float triangleHeightMargin;
    private Context context;

    public OilConsumptionDeatilLineView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Paints are created here, so draw depends on setData having run; its null check on data
     * covers that.
     */
    public void setData(OilConsumption dataTemp) {
        this.data = dataTemp;
        initPaint();
    }

    /**
     * 画线的画笔
     */
    private void initPaint() {
        //边框线
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderPaintColor);
        borderPaint.setStrokeWidth(1);


        //画线
        linePaint01 = new Paint();
        linePaint01.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint01.setAntiAlias(true);
        linePaint01.setColor(linePaintColor01);

        linePaint02 = new Paint();
        linePaint02.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint02.setAntiAlias(true);
        linePaint02.setColor(linePaintColor02);

        //画字体
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setAntiAlias(true);
        textPaint.setColor(textPaintColor);
        textPaint.setTextSize(sp2px(8));

        //画三角形
        trianglePaint01 = new Paint();
        trianglePaint01.setStyle(Paint.Style.FILL_AND_STROKE);
        trianglePaint01.setAntiAlias(true);
        trianglePaint01.setColor(trianglePaintColor01);

        trianglePaint02 = new Paint();
        trianglePaint02.setStyle(Paint.Style.FILL_AND_STROKE);
        trianglePaint02.setAntiAlias(true);
        trianglePaint02.setColor(trianglePaintColor02);

    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (data != null) {
            borderRectTop = 0;
            // The bar takes the top half of the view; triangles and labels use the bottom half.
            borderRectBottom = getHeight() / 2;
            triangleHalfWidth = dp2px(4);
            triangleHeight = dp2px(5);
            triangleHeightMargin = dp2px(1);

            // Example: width 400 px, valid 3.0 and invalid 2.0 give 3 * 400 / 8 = 150 and 100. The
            // invalid segment then spans 150 to 250. Totals above 8 run past the right edge.
            validLineWidth = (float) (data.getValidOilConsumption() * getWidth() / totalOil);
            invalidLineWidth = (float) (data.getInvalidOilConsumption() * getWidth() / totalOil);

            //画边框
            canvas.drawRect(new Rect(0, (int) borderRectTop, (int) validLineWidth, (int) borderRectBottom), borderPaint);//画线(有效部分)
            // The invalid outline starts where the valid one ends, so the two segments share an
            // edge.
            canvas.drawRect(new Rect((int) validLineWidth, (int) borderRectTop, (int) (validLineWidth + invalidLineWidth), (int) borderRectBottom), borderPaint);//画线(无效部分)


            //画线
            canvas.drawRect(new Rect(1, (int) borderRectTop + 1, (int) validLineWidth - 1, (int) borderRectBottom - 1), linePaint02);//画线(有效部分)
            canvas.drawRect(new Rect((int) validLineWidth + 1, (int) borderRectTop + 1, (int) (validLineWidth + invalidLineWidth - 1), (int) borderRectBottom - 1), linePaint01);//画线(无效部分)

            //画有效的三角形
            Path trianglePath02 = new Path();
            // The apex sits at the segment's end, one margin below the bar. The base lies
            // triangleHeight lower and is 2 * triangleHalfWidth wide, so the triangle points up at
            // the boundary.
            trianglePath02.moveTo(validLineWidth, borderRectBottom + triangleHeightMargin);
            trianglePath02.lineTo(validLineWidth - triangleHalfWidth, borderRectBottom + triangleHeightMargin + triangleHeight);
            trianglePath02.lineTo(validLineWidth + triangleHalfWidth, borderRectBottom + triangleHeightMargin + triangleHeight);
            trianglePath02.close();
            canvas.drawPath(trianglePath02, trianglePaint02);

            //画无效的三角形
            Path trianglePath01 = new Path();
            // Same shape as the valid triangle, placed at the far end of the invalid segment.
            trianglePath01.moveTo(validLineWidth + invalidLineWidth, borderRectBottom + triangleHeightMargin);
            trianglePath01.lineTo(validLineWidth + invalidLineWidth - triangleHalfWidth, borderRectBottom + triangleHeightMargin + triangleHeight);
            trianglePath01.lineTo(validLineWidth + invalidLineWidth + triangleHalfWidth, borderRectBottom + triangleHeightMargin + triangleHeight);
            trianglePath01.close();
            canvas.drawPath(trianglePath01, trianglePaint01);

            //油量值
            Rect bounds = new Rect();
            float textWidthMiddle;

            //画有效油量的值(居中)
            String text02 = data.getValidOilConsumption() + "L";
            textPaint.getTextBounds(text02, 0, text02.length(), bounds);
            textWidthMiddle = textPaint.measureText(text02) / 2;
            // x subtracts half the measured width to center the label on the segment end. The
            // baseline is placed one margin below the triangle base plus the text height, so the
            // text clears the triangle.
            canvas.drawText(text02, validLineWidth - textWidthMiddle, borderRectBottom + triangleHeightMargin * 2 + triangleHeight + bounds.height(), textPaint);

            //画无效油量的值(居中)
            String text01 = data.getInvalidOilConsumption() + "L";
            // Bounds is reused and overwritten for the second label.
            textPaint.getTextBounds(text01, 0, text01.length(), bounds);
            textWidthMiddle = textPaint.measureText(text01) / 2;
            canvas.drawText(text01, validLineWidth + invalidLineWidth - textWidthMiddle, borderRectBottom + triangleHeightMargin * 2 + triangleHeight + bounds.height(), textPaint);
        }
    }

    /**
     * dp转px
     */
    public float dp2px(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Adds 0.5 before truncating so text sizes round to the nearest pixel.
     */
    private int sp2px(float spValue) {
        final float fontScale = getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Plain holder for the valid and invalid litre amounts that draw reads.
     */
    public class OilConsumption {
        double validOilConsumption;//有效油量
        double invalidOilConsumption;//无效油量

        public OilConsumption(double validOilConsumption, double invalidOilConsumption) {
            this.validOilConsumption = validOilConsumption;
            this.invalidOilConsumption = invalidOilConsumption;
        }

        public double getValidOilConsumption() {
            return validOilConsumption;
        }

        public void setValidOilConsumption(double validOilConsumption) {
            this.validOilConsumption = validOilConsumption;
        }

        public double getInvalidOilConsumption() {
            return invalidOilConsumption;
        }

        public void setInvalidOilConsumption(double invalidOilConsumption) {
            this.invalidOilConsumption = invalidOilConsumption;
        }
    }
}
