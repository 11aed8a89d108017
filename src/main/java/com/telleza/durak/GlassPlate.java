/*
 * An ImageView that draws the rules_title plate with a centred text line on top. Every instance
 * uses the static width, height and font size that initialize() computes from the screen height,
 * so initialize() must run before layout; until then plates measure 0 by 0. A screen 1000 high
 * gives font 66, height 140 and width 778.
 */
package com.telleza.durak;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GlassPlate extends ImageView {

    private static int width = 0;
    private static int height = 0;
    private static int fontSize = 0;
    private String text = "";

    public GlassPlate(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.rules_title);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's size constraints are ignored, and the plate is always measured at exactly
        // the shared size.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setText(int resId) {
        text = getResources().getString(resId);
    }

    public static void initialize() {
        fontSize = MyStaff.getScreenHeight() / 15;
        height = (int)(MyStaff.getScreenHeight() * 0.14);
        width = (int)(height * 5.56);
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(fontSize); //Set the Text Height
        paint.setColor(Color.BLACK); //Set the Text's Color
        paint.setTextAlign(Paint.Align.CENTER); //Align the Text
        paint.setDither(true); //Set the paint to dithering
        paint.setTypeface(MyStaff.getTypefaceBoldItalic());
        paint.setAntiAlias(true); // Gives the text a smoother look
        // The text is centred on the actual view width; the baseline at half the height plus a
        // quarter of the font size roughly centres the text vertically.
        canvas.drawText(text, (getWidth() / 2), height / 2 + fontSize / 4, paint);
    }
}
