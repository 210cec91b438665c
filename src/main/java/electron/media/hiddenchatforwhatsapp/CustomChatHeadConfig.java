package electron.media.hiddenchatforwhatsapp;

import android.content.Context;
import android.graphics.Point;

import com.flipkart.chatheads.ui.ChatHeadConfig;

// Puts the first chat head at (x, y).
public class CustomChatHeadConfig extends ChatHeadConfig {

    public CustomChatHeadConfig(Context context, int x, int y) {
        setInitialPosition(new Point(x, y));
    }
}
