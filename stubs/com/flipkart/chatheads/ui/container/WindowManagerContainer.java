// Stand-in for the chat heads library's WindowManagerContainer: each view is an overlay window.
package com.flipkart.chatheads.ui.container;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class WindowManagerContainer {
    private final WindowManager windowManager;

    public WindowManagerContainer(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    // A focusable window takes typing; touches outside it go on to the windows behind.
    void addView(View view, int x, int y, int width, int height, boolean focusable) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                focusable ? WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL : WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = x;
        params.y = y;
        windowManager.addView(view, params);
    }

    int getY(View view) {
        return ((WindowManager.LayoutParams) view.getLayoutParams()).y;
    }

    void setY(View view, int y) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        params.y = y;
        windowManager.updateViewLayout(view, params);
    }

    void removeView(View view) {
        windowManager.removeView(view);
    }
}
