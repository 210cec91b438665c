// Stand-in for the chat heads library's ChatHeadArrangement: how the heads stand.
package com.flipkart.chatheads.ui;

public abstract class ChatHeadArrangement {
}
