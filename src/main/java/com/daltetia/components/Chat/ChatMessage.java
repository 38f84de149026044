/*
 * Holds one chat message that cannot change once built: sender name, text or image content,
 * whether it is the user's own, and avator. The short constructor fills the name and avator with
 * empty strings.
 */
package com.daltetia.components.Chat;

/**
 * One chat message as the chat list shows it.
 */
public class ChatMessage {
    public final String username;
    public final String content;
    public final boolean isMine;
    public final boolean isImage;
    public final String avator;

    public ChatMessage(String username, String content, boolean isMine, boolean isImage, String avator) {
        this.username = username;
        this.content = content;
        this.isMine = isMine;
        this.isImage = isImage;
        this.avator = avator;
    }

    public ChatMessage(String content, boolean isMine, boolean isImage) {
        this("", content, isMine, isImage, "");
    }
}
