// Stand-in for the chat heads library's MinimizedArrangement: the heads alone, no panel open.
package com.flipkart.chatheads.ui;

public class MinimizedArrangement extends ChatHeadArrangement {
}
