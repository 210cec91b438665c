// Stand-in for the chat heads library's ChatHeadListener: what the manager reports.
package com.flipkart.chatheads.ui;

public interface ChatHeadListener {
    void onChatHeadAdded(Object key);

    void onChatHeadRemoved(Object key, boolean userTriggered);

    void onChatHeadArrangementChanged(ChatHeadArrangement from, ChatHeadArrangement to);

    void onChatHeadAnimateStart(ChatHead chatHead);

    void onChatHeadAnimateEnd(ChatHead chatHead);
}
