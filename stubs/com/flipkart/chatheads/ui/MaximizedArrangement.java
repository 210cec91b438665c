// Stand-in for the chat heads library's MaximizedArrangement: a head's panel is open.
package com.flipkart.chatheads.ui;

public class MaximizedArrangement extends ChatHeadArrangement {
}
