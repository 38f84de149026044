/*
 * Draws no bubble background or arrow, unlike the library's view.
 */
package me.himanshusoni.chatmessageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for the ChatMessageView library: a plain container that holds a chat bubble's views.
 */
public class ChatMessageView extends LinearLayout {

    public ChatMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
