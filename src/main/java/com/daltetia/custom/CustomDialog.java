/*
 * Builds a Dialog in builder style. The Builder collects a theme, a size, outside-touch behaviour
 * and an inflated layout, and wires click listeners into that layout as they are added. build then
 * passes everything to the private constructor. view must be called before addViewOnclick, since
 * listeners are set on the views it inflated.
 */
package com.daltetia.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

/**
 * A dialog of a given style, size and layout whose views call the listeners given for their ids.
 */
public class CustomDialog extends Dialog {

    private CustomDialog(Builder builder) {
        super(builder.context, builder.style);
        setContentView(builder.view);
        setCanceledOnTouchOutside(builder.cancelTouchout);
        // Size is applied to the window after setContentView. The layout's own root size is lost
        // anyway, because view inflates with no parent, so these window attributes decide the
        // dialog's size.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = builder.width;
        params.height = builder.height;
        getWindow().setAttributes(params);
    }

    public static final class Builder {
        private final Context context;
        /**
         * Stays 0 unless style is called, and a theme of 0 lets Dialog fall back to its default
         * dialog theme.
         */
        private int style;
        /**
         * Both sizes stay WRAP_CONTENT unless they are set from a dimension resource.
         */
        private int width = WindowManager.LayoutParams.WRAP_CONTENT;
        private int height = WindowManager.LayoutParams.WRAP_CONTENT;
        private boolean cancelTouchout;
        private View view;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder style(int style) {
            this.style = style;
            return this;
        }

        public Builder heightDimenRes(int dimenRes) {
            // getDimensionPixelOffset converts the dimension to pixels and truncates, so 300.7 px
            // becomes 300.
            height = context.getResources().getDimensionPixelOffset(dimenRes);
            return this;
        }

        public Builder widthDimenRes(int dimenRes) {
            width = context.getResources().getDimensionPixelOffset(dimenRes);
            return this;
        }

        public Builder cancelTouchout(boolean cancel) {
            cancelTouchout = cancel;
            return this;
        }

        public Builder view(int layoutRes) {
            view = LayoutInflater.from(context).inflate(layoutRes, null);
            return this;
        }

        public Builder addViewOnclick(int viewRes, View.OnClickListener listener) {
            // Throws NullPointerException if view has not been called yet, or if the layout has no
            // view with this id.
            view.findViewById(viewRes).setOnClickListener(listener);
            return this;
        }

        public CustomDialog build() {
            return new CustomDialog(this);
        }
    }
}
