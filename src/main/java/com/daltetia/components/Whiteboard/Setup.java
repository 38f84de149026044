/*
 * Shows a centered popup with controls for the whiteboard pen: a close button, a radio group of
 * five colors, and two seek bars for stroke size and stroke alpha. In onCreate each control is
 * wired to the sketch view reached through parent.whiteBoardFragment.mSketchView. Each control is
 * then set to that view's current value, so the popup opens showing the live settings. The parent
 * field must be assigned before the popup is shown, because onCreate uses it straight away.
 */
package com.daltetia.components.Whiteboard;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;
import com.cynorel.whiteboardlib.bean.StrokeRecord;
import com.daltetia.R;

import org.json.JSONObject;

public class Setup extends CenterPopupView {

    private Context context;

    private JSONObject data;

    public Setup(Context context ,JSONObject data) {
        super(context);
        this.context = context;
        this.data = data;
    }
    /**
     * Set by WhiteboardFragment.showsetup right after construction; every listener below reads
     * through it, so a null parent fails on the first access in onCreate.
     */
    public WhiteboardFragment parent;
    @Override
    protected void onCreate() {
        super.onCreate();
        ImageView clo = findViewById(R.id.setuplayout_close);
        clo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Setup.this.dismiss();
            }
        });
        //笔刷颜色
        RadioGroup g = findViewById(R.id.setuplayout_strokecolor_group);
        g.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Starts at 0, so a checked id outside the five known buttons sets color 0 on the
                // sketch view; the orange button applies Color.YELLOW, which the restore switch
                // below maps back to it.
                int color = 0;
                if(checkedId == R.id.stroke_color_black1)
                {
                    color = Color.BLACK;
                }
                else if(checkedId == R.id.stroke_color_red1)
                {
                    color = Color.RED;
                }
                else if(checkedId == R.id.stroke_color_green1)
                {
                    color = Color.GREEN;
                }
                else if(checkedId == R.id.stroke_color_orange1)
                {
                    color = Color.YELLOW;
                }
                else if(checkedId == R.id.stroke_color_blue1)
                {
                    color = Color.BLUE;
                }
                parent.whiteBoardFragment.mSketchView.setStrokeColor(color);
            }
        });
        // Runs after the listener is attached, so check() fires onCheckedChanged and writes the
        // same color back; a current color not among the five leaves no button checked and the
        // color unchanged.
        switch (parent.whiteBoardFragment.mSketchView.strokeColor)
        {
            case Color.BLACK:
                g.check(R.id.stroke_color_black1);
                break;
            case Color.RED:
                g.check(R.id.stroke_color_red1);
                break;
            case Color.GREEN:
                g.check(R.id.stroke_color_green1);
                break;
            case Color.YELLOW:
                g.check(R.id.stroke_color_orange1);
                break;
            case Color.BLUE:
                g.check(R.id.stroke_color_blue1);
                break;
        }
        //笔刷大小
        SeekBar strokeseekbar = findViewById(R.id.setuplayout_seekbar);
        strokeseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Every drag step is applied at once with STROKE_TYPE_DRAW, so size changes are
                // live and nothing waits for onStopTrackingTouch.
                parent.whiteBoardFragment.mSketchView.setSize(progress,StrokeRecord.STROKE_TYPE_DRAW);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The listener is attached first, so when the stored size differs from the bar's initial
        // progress, onProgressChanged fires and calls setSize with that same value; the float size
        // is truncated, e.g. 7.8 shows as 7.
        strokeseekbar.setProgress((int) parent.whiteBoardFragment.mSketchView.strokeSize);
        //笔刷透明度
        SeekBar strokealphaseekbar = findViewById(R.id.setuplayout_seekbar_strokealpha);
        strokealphaseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean b) {
                parent.whiteBoardFragment.mSketchView.setStrokeAlpha(progressValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Same order as the size bar: moving the bar to the current alpha pushes that alpha back
        // through setStrokeAlpha.
        strokealphaseekbar.setProgress(parent.whiteBoardFragment.mSketchView.strokeAlpha);
    }
    @Override
    protected int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    protected int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    protected PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }

    @Override
    protected int getPopupHeight() {
        return 0;
    }

    @Override
    protected int getPopupWidth() {
        return 0;
    }

    @Override
    protected int getImplLayoutId() {
        // Inflates setuplayout as the popup body; every id looked up in onCreate has to exist in
        // it, or findViewById returns null and the listener setup fails.
        return R.layout.setuplayout;
    }
}
