// Stand-in for the chat heads library's ChatHead: one round head with its key, whose vertical
// spring holds where it was last released.
package com.flipkart.chatheads.ui;

import android.content.Context;
import android.widget.ImageView;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;

import java.io.Serializable;

public class ChatHead<T extends Serializable> extends ImageView {
    private final Spring verticalSpring = SpringSystem.create().createSpring();
    private final T key;

    public ChatHead(Context context, T key) {
        super(context);
        this.key = key;
    }

    public T getKey() {
        return key;
    }

    public Spring getVerticalSpring() {
        return verticalSpring;
    }
}
