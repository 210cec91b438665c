// Stand-in for the circular image view library's CircularDrawable: a circle holding a letter or
// an image, with a ring and an optional badge.
package com.flipkart.circularImageView;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.flipkart.circularImageView.notification.CircularNotificationDrawer;

public class CircularDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Object content;
    private int borderColor;
    private int borderWidth;
    private CircularNotificationDrawer notificationDrawer;

    // The first item is drawn: a TextDrawer, or a BitmapDrawer's image.
    public void setBitmapOrTextOrIcon(Object... items) {
        // Items after the first are dropped in this stub, while the library divides the circle
        // among up to four items.
        content = items[0] instanceof BitmapDrawer ? ((BitmapDrawer) items[0]).bitmap : items[0];
        invalidateSelf();
    }

    public void setBorder(int color, int width) {
        borderColor = color;
        borderWidth = width;
        invalidateSelf();
    }

    public void setNotificationDrawer(CircularNotificationDrawer notificationDrawer) {
        this.notificationDrawer = notificationDrawer;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float centerX = bounds.exactCenterX();
        float centerY = bounds.exactCenterY();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        if (content instanceof TextDrawer) {
            ((TextDrawer) content).draw(canvas, paint, centerX, centerY, radius, Color.WHITE);
        } else if (content instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) content;
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            matrix.setScale(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
            matrix.postTranslate(centerX - radius, centerY - radius);
            shader.setLocalMatrix(matrix);
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(shader);
            canvas.drawCircle(centerX, centerY, radius, paint);
            paint.setShader(null);
        }
        if (borderWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            paint.setColor(borderColor);
            canvas.drawCircle(centerX, centerY, radius - borderWidth / 2f, paint);
        }
        if (notificationDrawer != null) {
            notificationDrawer.draw(canvas, paint, centerX, centerY, radius);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
