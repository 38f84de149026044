/*
 * Builds a dialog that back presses and outside touches cannot dismiss, so the user has to answer
 * through its two buttons. The agreement text gets one clickable span over the first occurrence of
 * the link text. The buttons pass AGREE or DISAGREE to the listener, and the dialog never
 * dismisses itself, which leaves that to the listener.
 */
package com.daltetia.Popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.daltetia.PolicyActivity;
import com.daltetia.R;

/**
 * The agreement shown on first launch. Its link opens PolicyActivity; agreeing reports 3 and
 * disagreeing 4 to the listener.
 */
public class ShowAgrementDialog extends Dialog {
    public static final int AGREE = 3;
    public static final int DISAGREE = 4;
    private OnBtnClickListener listener;

    public ShowAgrementDialog(final Activity activity) {
        super(activity, R.style.Dialog);
        setContentView(R.layout.dialog_agreement);
        setCancelable(false);

        String text = activity.getString(R.string.agreement_text);
        String link = activity.getString(R.string.agreement_link);
        SpannableString spannable = new SpannableString(text);
        // The link string is expected inside the agreement text; setSpan rejects a start of -1.
        int start = text.indexOf(link);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                activity.startActivity(new Intent(activity, PolicyActivity.class));
            }
        }, start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textView = findViewById(R.id.agreement_text);
        textView.setText(spannable);
        // Without LinkMovementMethod the span would be shown but would not react to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.agreement_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report(AGREE);
            }
        });
        findViewById(R.id.agreement_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report(DISAGREE);
            }
        });
    }

    /**
     * Clicks made before a listener is set do nothing.
     */
    private void report(int which) {
        if (listener != null) {
            listener.onBtnClick(which);
        }
    }

    /**
     * Replaces any earlier listener and can be set any time after construction.
     */
    public void setOnBtnClickListener(OnBtnClickListener listener) {
        this.listener = listener;
    }

    public interface OnBtnClickListener {
        void onBtnClick(int which);
    }
}
