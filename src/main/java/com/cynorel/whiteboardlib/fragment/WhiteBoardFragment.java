/*
 * Creates a SketchView as its whole view and forwards each stroke the view reports to whatever
 * wbcallback holds at that moment, so the callback may be set or replaced after the view exists.
 */
package com.cynorel.whiteboardlib.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynorel.whiteboardlib.bean.StrokeRecord;
import com.cynorel.whiteboardlib.bean.WhiteboardCallback;
import com.cynorel.whiteboardlib.view.SketchView;

import org.json.JSONObject;

/**
 * The whiteboard: its view is the SketchView, and what the finger draws on it goes to wbcallback.
 */
public class WhiteBoardFragment extends Fragment {
    /**
     * Null until onCreateView runs, and enableScroll and scaledView need it set.
     */
    public SketchView mSketchView;
    public WhiteboardCallback wbcallback;
    public int strokeType = StrokeRecord.STROKE_TYPE_DRAW;

    public static WhiteBoardFragment newInstance() {
        return new WhiteBoardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSketchView = new SketchView(getContext());
        // Reads wbcallback on every stroke rather than once, and drops the stroke while none is
        // set.
        mSketchView.callback = new WhiteboardCallback() {
            @Override
            public void WBCallback(JSONObject json) {
                if (wbcallback != null) {
                    wbcallback.WBCallback(json);
                }
            }
        };
        return mSketchView;
    }

    /** When true a drag pans the board; when false it draws. */
    public void enableScroll(boolean enable) {
        mSketchView.scrollEnabled = enable;
    }

    /** Sizes the board to the screen's width less navwidth. */
    public void scaledView(int navwidth) {
        ViewGroup.LayoutParams params = mSketchView.getLayoutParams();
        // Example: a 1920-pixel-wide display with navwidth 240 gives a board 1680 pixels wide. The
        // view needs layout params, which it has once added to a parent.
        params.width = getResources().getDisplayMetrics().widthPixels - navwidth;
        mSketchView.setLayoutParams(params);
    }
}
