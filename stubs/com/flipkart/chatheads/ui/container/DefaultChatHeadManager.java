// Stand-in for the chat heads library's DefaultChatHeadManager: keeps the heads in overlay
// windows, one under the other; a tap opens a head's panel window or closes it, a drag moves a head.
package com.flipkart.chatheads.ui.container;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.flipkart.chatheads.ui.ChatHead;
import com.flipkart.chatheads.ui.ChatHeadArrangement;
import com.flipkart.chatheads.ui.ChatHeadConfig;
import com.flipkart.chatheads.ui.ChatHeadListener;
import com.flipkart.chatheads.ui.ChatHeadViewAdapter;
import com.flipkart.chatheads.ui.MaximizedArrangement;
import com.flipkart.chatheads.ui.MinimizedArrangement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DefaultChatHeadManager<T extends Serializable> {
    private final Context context;
    private final WindowManagerContainer container;
    private final Map<T, ChatHead<T>> chatHeads = new LinkedHashMap<>();
    private final int headSize;
    private ChatHeadConfig config = new ChatHeadConfig();
    private ChatHeadViewAdapter<T> viewAdapter;
    private ChatHeadListener listener;
    private ChatHeadArrangement arrangement = new MinimizedArrangement();
    private T openKey;
    private FrameLayout panel;

    public DefaultChatHeadManager(Context context, WindowManagerContainer container) {
        this.context = context;
        this.container = container;
        headSize = (int) (56 * context.getResources().getDisplayMetrics().density);
    }

    public void setConfig(ChatHeadConfig config) {
        this.config = config;
    }

    public ChatHeadViewAdapter<T> getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(ChatHeadViewAdapter<T> viewAdapter) {
        this.viewAdapter = viewAdapter;
    }

    public void setListener(ChatHeadListener listener) {
        this.listener = listener;
    }

    public void setArrangement(Class<? extends ChatHeadArrangement> arrangement, Bundle extras) {
        try {
            // extras is ignored in this stub, while the library hands it to the new arrangement,
            // for example to pick which head is shown when heads are maximized.
            arrange(arrangement.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * animated is ignored in this stub, while the library animates a new head in when it is set;
     * here heads are simply stacked headSize apart below the initial position.
     */
    public ChatHead<T> addChatHead(final T key, boolean sticky, boolean animated) {
        ChatHead<T> chatHead = new ChatHead<>(context, key);
        chatHead.setImageDrawable(viewAdapter.getChatHeadDrawable(key));
        chatHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle(key);
            }
        });
        chatHead.setOnTouchListener(new DragListener(chatHead));
        Point position = config.getInitialPosition();
        container.addView(chatHead, position.x, position.y + chatHeads.size() * headSize, headSize, headSize, false);
        chatHeads.put(key, chatHead);
        listener.onChatHeadAdded(key);
        return chatHead;
    }

    public ChatHead<T> findChatHeadByKey(T key) {
        return chatHeads.get(key);
    }

    public List<ChatHead<T>> getChatHeads() {
        return new ArrayList<>(chatHeads.values());
    }

    public void reloadDrawable(T key) {
        ChatHead<T> chatHead = chatHeads.get(key);
        if (chatHead != null) {
            chatHead.setImageDrawable(viewAdapter.getChatHeadDrawable(key));
        }
    }

    public void removeAllChatHeads(boolean userTriggered) {
        for (T key : new ArrayList<>(chatHeads.keySet())) {
            ChatHead<T> chatHead = chatHeads.remove(key);
            if (key.equals(openKey)) {
                viewAdapter.removeView(key, chatHead, panel);
                container.removeView(panel);
                openKey = null;
            }
            container.removeView(chatHead);
            listener.onChatHeadRemoved(key, userTriggered);
        }
    }

    // Closes the open panel; a tap on another head then opens that one's.
    private void toggle(T key) {
        T closedKey = openKey;
        if (closedKey != null) {
            viewAdapter.detachView(closedKey, chatHeads.get(closedKey), panel);
            container.removeView(panel);
            openKey = null;
            arrange(new MinimizedArrangement());
        }
        if (!key.equals(closedKey)) {
            ChatHead<T> chatHead = chatHeads.get(key);
            DisplayMetrics display = context.getResources().getDisplayMetrics();
            int y = container.getY(chatHead);
            panel = new FrameLayout(context);
            container.addView(panel, headSize, y, display.widthPixels - headSize, display.heightPixels - y, true);
            openKey = key;
            viewAdapter.attachView(key, chatHead, panel);
            arrange(new MaximizedArrangement());
        }
    }

    private void arrange(ChatHeadArrangement to) {
        ChatHeadArrangement from = arrangement;
        arrangement = to;
        listener.onChatHeadArrangementChanged(from, to);
    }

    private class DragListener implements View.OnTouchListener {
        final ChatHead<T> chatHead;
        final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float downRawY;
        int downY;
        boolean dragged;

        DragListener(ChatHead<T> chatHead) {
            this.chatHead = chatHead;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downRawY = event.getRawY();
                    downY = container.getY(chatHead);
                    dragged = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int distance = (int) (event.getRawY() - downRawY);
                    dragged |= Math.abs(distance) > touchSlop;
                    if (dragged) {
                        container.setY(chatHead, downY + distance);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (!dragged) {
                        chatHead.performClick();
                        break;
                    }
                    // Nothing moves in this stub: start and end are reported back to back and the
                    // spring only records the release position, whereas the library animates heads
                    // with springs.
                    listener.onChatHeadAnimateStart(chatHead);
                    chatHead.getVerticalSpring().setCurrentValue(container.getY(chatHead));
                    listener.onChatHeadAnimateEnd(chatHead);
                    break;
            }
            return true;
        }
    }
}
