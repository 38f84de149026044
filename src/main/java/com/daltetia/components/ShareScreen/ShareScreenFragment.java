/*
 * Inflates a layout whose root is a TXCloudVideoView and hands that view out, so the caller can
 * render the shared screen into it.
 */
package com.daltetia.components.ShareScreen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.daltetia.R;

/**
 * Shows the room's shared screen.
 */
public class ShareScreenFragment extends Fragment {
    private TXCloudVideoView videoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the layout's root to be a TXCloudVideoView. getVideoView returns null
        // until this has run.
        videoView = (TXCloudVideoView) inflater.inflate(R.layout.fragment_sharescreen, container, false);
        return videoView;
    }

    public TXCloudVideoView getVideoView() {
        return videoView;
    }
}
