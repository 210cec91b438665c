// Stand-in for the circular image view library's TextDrawer: text centred on a filled circle.
package com.flipkart.circularImageView;

import android.graphics.Canvas;
import android.graphics.Paint;

public class TextDrawer {
    private String text = "";
    private int backgroundColor;

    public TextDrawer setText(String text) {
        this.text = text;
        return this;
    }

    public TextDrawer setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public void draw(Canvas canvas, Paint paint, float centerX, float centerY, float radius, int textColor) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        canvas.drawCircle(centerX, centerY, radius, paint);
        paint.setColor(textColor);
        paint.setTextSize(radius);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, centerX, centerY - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
