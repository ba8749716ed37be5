package com.rendalin.lingtong.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows an image fitted to the view with a crop frame over it; the frame is dragged with a finger
 * and getCropImage() returns the part of the image under it, at the image's own resolution.
 */
public class CropImageView extends View {
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Rect drawableRect = new Rect();
    private final Rect frame = new Rect();
    private Drawable drawable;
    private int cropWidth, cropHeight;
    private float lastX, lastY;
    private boolean dragging;

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        shadePaint.setColor(0x99000000);
    }

    /**
     * cropWidth and cropHeight give the frame's size in dp; it is shrunk to fit the image.
     */
    public void setDrawable(Drawable drawable, int cropWidth, int cropHeight) {
        this.drawable = drawable;
        float density = getResources().getDisplayMetrics().density;
        this.cropWidth = (int) (cropWidth * density);
        this.cropHeight = (int) (cropHeight * density);
        frame.setEmpty();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        frame.setEmpty();
    }

    private void placeDrawable() {
        float scale = Math.min(getWidth() / (float) drawable.getIntrinsicWidth(), getHeight() / (float) drawable.getIntrinsicHeight());
        int width = (int) (drawable.getIntrinsicWidth() * scale);
        int height = (int) (drawable.getIntrinsicHeight() * scale);
        drawableRect.set((getWidth() - width) / 2, (getHeight() - height) / 2, (getWidth() + width) / 2, (getHeight() + height) / 2);
        drawable.setBounds(drawableRect);
        int frameWidth = Math.min(cropWidth, width);
        int frameHeight = Math.min(cropHeight, height);
        frame.set((getWidth() - frameWidth) / 2, (getHeight() - frameHeight) / 2, (getWidth() + frameWidth) / 2, (getHeight() + frameHeight) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawable == null || getWidth() == 0) {
            return;
        }
        if (frame.isEmpty()) {
            placeDrawable();
        }
        drawable.draw(canvas);
        canvas.drawRect(0, 0, getWidth(), frame.top, shadePaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = frame.contains((int) event.getX(), (int) event.getY());
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    int dx = (int) (event.getX() - lastX);
                    int dy = (int) (event.getY() - lastY);
                    lastX += dx;
                    lastY += dy;
                    dx = Math.max(drawableRect.left - frame.left, Math.min(drawableRect.right - frame.right, dx));
                    dy = Math.max(drawableRect.top - frame.top, Math.min(drawableRect.bottom - frame.bottom, dy));
                    frame.offset(dx, dy);
                    invalidate();
                }
                break;
        }
        return true;
    }

    /**
     * The image under the frame, or null before an image is shown.
     */
    public Bitmap getCropImage() {
        if (drawable == null || frame.isEmpty()) {
            return null;
        }
        float scale = drawable.getIntrinsicWidth() / (float) drawableRect.width();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (frame.width() * scale)), Math.max(1, (int) (frame.height() * scale)),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        canvas.translate(-frame.left, -frame.top);
        drawable.draw(canvas);
        return bitmap;
    }
}
