/*
 * Drives one loading spinner shared by every caller through a static ImageView: init stores it,
 * show makes it visible and spins it, and dismiss stops and hides it. init must come first,
 * because show and dismiss throw NullPointerException while the view is still null.
 */
package com.daltetia.components.Player;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * The players' loading spinner.
 */
public class Dialog {
    private static ImageView view;

    public static void init(ImageView imageView) {
        view = imageView;
    }

    public static void show() {
        // Pivoting at half the view's own width and height spins it about its centre. It makes one
        // turn per 1000 ms, linear and endless, until dismiss clears it.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        view.setVisibility(View.VISIBLE);
        view.startAnimation(rotate);
    }

    public static void dismiss() {
        view.clearAnimation();
        view.setVisibility(View.GONE);
    }
}
