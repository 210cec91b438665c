// Stand-in for the chat heads library's ChatHeadViewAdapter: the app's views and icons for the heads.
package com.flipkart.chatheads.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;

public interface ChatHeadViewAdapter<T> {
    View attachView(T key, ChatHead<? extends Serializable> chatHead, ViewGroup parent);

    void detachView(T key, ChatHead<? extends Serializable> chatHead, ViewGroup parent);

    void removeView(T key, ChatHead<? extends Serializable> chatHead, ViewGroup parent);

    Drawable getChatHeadDrawable(T key);
}
