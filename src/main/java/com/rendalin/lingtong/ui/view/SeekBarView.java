/*
 * Renders a white circle with a grey outline and a percentage label into an off-screen bitmap and
 * installs it as the thumb of the given SeekBar. The constructor registers its own change listener
 * on that SeekBar, and every progress change stores the value in x and rebuilds the thumb, so the
 * thumb shows the latest percentage. onDraw is called directly on a bitmap canvas rather than
 * through the view hierarchy, which is why the WrongCall lint is suppressed.
 */
package com.rendalin.lingtong.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.SeekBar;

import com.fenlezo.zhihuihezi.R;

/**
 * Draws the current progress into a bitmap used as the SeekBar thumb.
 */
@SuppressLint("WrongCall")
public class SeekBarView extends View{
	private SeekBar seekBar;
    private Paint paint_round,paint_text,paint_outroud;
    private int x = 0;
    /**
     * Offset is half the widget_height dimension in pixels and sets both the circle's radius and
     * its vertical position.
     */
    int textsize,Offset;
	public SeekBarView(Context context,SeekBar seek)
	{
		super(context);
		seekBar = seek;
        textsize = getResources().getDimensionPixelSize(R.dimen.text_label);
		// The listener field is initialised before this constructor body runs, so it is non-null
		// here; it replaces any listener already set on the SeekBar.
		seek.setOnSeekBarChangeListener(seekBarChangeListener);
        Offset = getResources().getDimensionPixelSize(R.dimen.widget_height)/2;
        initPaintResource();
		// Builds the first thumb at once, showing 0% before any change arrives.
		initThumb();
    }

	public void initThumb() 
	{ 
		Bitmap bitmap = getBitmap(); 
		Drawable drawable = new BitmapDrawable(getResources(), bitmap); 
		seekBar.setThumb(drawable); 
	}
    private void initPaintResource(){
        paint_round = new Paint();
        paint_text = new Paint();
        paint_outroud = new Paint();
        paint_round.setAntiAlias(true);
        paint_round.setStyle(Paint.Style.FILL);
        paint_round.setStrokeWidth(3);
        paint_round.setColor(Color.WHITE);
        paint_text.setAntiAlias(true);
        paint_text.setStyle(Paint.Style.FILL);
        paint_text.setColor(Color.BLUE);
        paint_text.setStrokeWidth(2);
        paint_text.setTextSize(textsize);
        paint_outroud.setAntiAlias(true);
        paint_outroud.setStyle(Paint.Style.STROKE);
        paint_outroud.setStrokeWidth(1);
        paint_outroud.setColor(Color.GRAY);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Circle centred at x 90, the middle of the 180-wide bitmap; with Offset 20 the centre y
        // is 20*3/2 = 30 and the radius 16.
        canvas.drawCircle(90, Offset*3/2, (float)(Offset*0.8),paint_round);
        canvas.drawCircle(90, Offset*3/2, (float)(Offset*0.8),paint_outroud);
        if(x == 100) {
        	canvas.drawText(String.valueOf(x)+"%", Offset+38, Offset*3/2, paint_text);
        }else {
        	canvas.drawText(String.valueOf(x)+"%", Offset+38, Offset*3/2, paint_text);
        }
    }
    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			x = progress;
			initThumb();
		}
	};

	public Bitmap getBitmap() 
	{ 
		// A new fixed 180 by 170 bitmap is allocated on every progress change.
		Bitmap bitmap = Bitmap.createBitmap(180, 170, 
				Bitmap.Config.ARGB_8888); 
		Canvas canvas = new Canvas(bitmap); 
		onDraw(canvas); 
		return bitmap; 
	}
}
