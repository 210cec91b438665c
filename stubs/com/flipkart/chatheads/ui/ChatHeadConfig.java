// Stand-in for the chat heads library's ChatHeadConfig: where the first head stands.
package com.flipkart.chatheads.ui;

import android.graphics.Point;

public class ChatHeadConfig {
    private Point initialPosition = new Point(0, 0);

    public Point getInitialPosition() {
        return initialPosition;
    }

    public void setInitialPosition(Point initialPosition) {
        this.initialPosition = initialPosition;
    }
}
