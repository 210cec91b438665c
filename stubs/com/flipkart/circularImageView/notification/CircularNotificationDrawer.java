// Stand-in for the circular image view library's CircularNotificationDrawer: a badge with text,
// drawn at an angle on the circle's rim (degrees counter-clockwise from the right).
package com.flipkart.circularImageView.notification;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.flipkart.circularImageView.TextDrawer;

public class CircularNotificationDrawer {
    private String text = "";
    private int angle;
    private int textColor;
    private int badgeColor;

    public CircularNotificationDrawer setNotificationText(String text) {
        this.text = text;
        return this;
    }

    public CircularNotificationDrawer setNotificationAngle(int angle) {
        this.angle = angle;
        return this;
    }

    public CircularNotificationDrawer setNotificationColor(int textColor, int badgeColor) {
        this.textColor = textColor;
        this.badgeColor = badgeColor;
        return this;
    }

    public void draw(Canvas canvas, Paint paint, float centerX, float centerY, float radius) {
        float badgeRadius = radius / 3;
        float x = centerX + (radius - badgeRadius) * (float) Math.cos(Math.toRadians(angle));
        float y = centerY - (radius - badgeRadius) * (float) Math.sin(Math.toRadians(angle));
        new TextDrawer().setText(text).setBackgroundColor(badgeColor).draw(canvas, paint, x, y, badgeRadius, textColor);
    }
}
