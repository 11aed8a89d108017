/*
 * A SeekBar whose progress is drawn as a row of tiles cut from the clip_progress drawable. The
 * tile size comes from initialize(), which sets the bar to half the screen width and one tile
 * high. initialize() must run before the first draw, because until then the tile width and height
 * are 0 and are passed as-is to createScaledBitmap.
 */
package com.telleza.durak;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class CustomProgressbar extends SeekBar {

    Paint bmpPaint = new Paint();
    Paint textPaint = new Paint();
    int fillerWidth;
    Bitmap filler;
    int fillerHeight;


    public CustomProgressbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        setBackgroundColor(0x0);
    }

    public CustomProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomProgressbar(Context context) {
        super(context);
        init(context);
    }

    private void init(Context c) {
        filler = BitmapFactory.decodeResource(c.getResources(), R.drawable.clip_progress);
        if (!isInEditMode()) {
            textPaint.setShadowLayer(2, 0, 0, 0xffffffff);
        }
        textPaint.setColor(0xFF0000FF);
        textPaint.setTextSize(10);
    }

    /**
     * A screen 1280 wide gives a bar 640 wide, tiles 80 wide and 120 high, and a bar height of
     * 120; the layout params must already be set.
     */
    public void initialize() {
        getLayoutParams().width = MyStaff.getScreenWidth() / 2;
        fillerWidth = getLayoutParams().width / 8;
        fillerHeight = (int)(fillerWidth * 1.5);

        getLayoutParams().height = fillerHeight;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        if (!isInEditMode()) {
            int w = getWidth();
            Bitmap tile = Bitmap.createScaledBitmap(filler, fillerWidth, fillerHeight, true);
            // Integer division happens first: width 640 and max 100 give 6 pixels per step, so
            // progress 50 fills up to x = 300.
            int pos = (w / getMax()) * getProgress();
            // Tiles start at x = 5 and advance by one tile width while the start is below pos, so
            // the last tile can reach past pos.
            for (int i=5; i<pos; i+=tile.getWidth()) {
                canvas.drawBitmap(tile, i, 0, bmpPaint);
            }
            Rect r = new Rect(0, 0, 0, 0);
            if (!isInEditMode()) {
                textPaint.getTextBounds(getProgress() + "", 0, (getProgress() + "").length(), r);
            }
        }
    }

}
