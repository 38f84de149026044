/*
 * Binds a list of ChatMessage to RecyclerView rows, picking one of two row layouts by isMine and
 * filling in the name and text. The adapter keeps the caller's own list rather than a copy, so add
 * is the way to append while also sending the matching change notice.
 */
package com.daltetia.components.Chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltetia.R;

import java.util.List;

/**
 * The chat list: the user's own messages on the right, the others' on the left.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and read back in onCreateViewHolder.
     * RecyclerView reuses a holder only for rows of the same type, so an own-message row never
     * gets the other layout.
     */
    private static final int MINE = 0;
    private static final int OTHER = 1;
    private final Context context;
    private final List<ChatMessage> messages;

    public ChatMessageAdapter(Context context, List<ChatMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    /**
     * Appends at the end and reports only the new last index. For example, a list of size 3 after
     * adding means position 2 is inserted, so only that row is laid out.
     */
    public void add(ChatMessage message) {
        messages.add(message);
        notifyItemInserted(messages.size() - 1);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        return messages.get(position).isMine ? MINE : OTHER;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == MINE ? R.layout.chat_message_mine : R.layout.chat_message_other;
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ChatMessage message = messages.get(position);
        holder.username.setText(message.username);
        holder.content.setText(message.content);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView username;
        final TextView content;

        /**
         * Both row layouts must contain chat_username and chat_text views, or these fields are
         * null and onBindViewHolder throws.
         */
        ViewHolder(View view) {
            super(view);
            username = view.findViewById(R.id.chat_username);
            content = view.findViewById(R.id.chat_text);
        }
    }
}
