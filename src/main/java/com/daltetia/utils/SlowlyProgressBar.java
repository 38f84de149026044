/*
 * Keeps at most one running animator. Each progress report cancels the previous one and animates
 * the bar's progress property from its current value to the new one over 300 ms. onProgressStart
 * cancels any run and resets the bar to 0 and visible.
 */
package com.daltetia.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Moves a page's progress bar smoothly towards the progress it is given, and hides it at 100.
 */
public class SlowlyProgressBar {
    private final ProgressBar progressBar;
    private ObjectAnimator animator;

    public SlowlyProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void onProgressStart() {
        if (animator != null) {
            animator.cancel();
        }
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void onProgressChange(final int progress) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), progress);
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            // cancel also fires onAnimationEnd, so this flag stops a cancelled run towards 100
            // from hiding the bar. For example, a report of 100 followed at once by
            // onProgressStart leaves the bar visible.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a run that completes at 100 or more hides the bar. onProgressStart shows it
                // again for the next load.
                if (!cancelled && progress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        animator.start();
    }
}
