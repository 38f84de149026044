package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.interfaces.SimpleCallback;

/**
 * Stand-in for XPopup's popup base: a view laid over the current activity's content.
 * show() inflates getImplLayoutId() into the popup and calls onCreate() the first time, adds the
 * popup to the activity and calls onShow(). dismiss() hides it at once and, like the library after
 * its closing animation, removes it and calls onDismiss() on a later pass of the main thread.
 */
public class BasePopupView extends FrameLayout {
    private boolean dismissOnTouchOutside = true;
    private SimpleCallback callback;
    private boolean created;
    private boolean showing;

    public BasePopupView(Context context) {
        super(context);
        setBackgroundColor(0x80000000);
    }

    public void setup(boolean dismissOnTouchOutside, boolean hasShadowBg, SimpleCallback callback) {
        this.dismissOnTouchOutside = dismissOnTouchOutside;
        this.callback = callback;
        setBackgroundColor(hasShadowBg ? 0x80000000 : Color.TRANSPARENT);
    }

    protected int getImplLayoutId() {
        return 0;
    }

    protected int getPopupWidth() {
        return 0;
    }

    protected int getPopupHeight() {
        return 0;
    }

    protected void onCreate() {
    }

    public BasePopupView show() {
        if (showing) {
            return this;
        }
        if (!created) {
            View content = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
            // A click on the popup's own content must not reach the backdrop below it.
            content.setClickable(true);
            // A popup width or height of 0 keeps the size that the content's own layout gives it.
            LayoutParams params = (LayoutParams) content.getLayoutParams();
            params.width = getPopupWidth() > 0 ? getPopupWidth() : params.width;
            params.height = getPopupHeight() > 0 ? getPopupHeight() : params.height;
            params.gravity = Gravity.CENTER;
            addView(content, params);
            created = true;
            onCreate();
        }
        ViewGroup root = ((Activity) getContext()).findViewById(android.R.id.content);
        root.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showing = true;
        if (callback != null) {
            callback.onShow();
        }
        return this;
    }

    public boolean isShow() {
        return showing;
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        setVisibility(GONE);
        post(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) getParent()).removeView(BasePopupView.this);
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dismissOnTouchOutside && event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
        }
        return true;
    }
}
