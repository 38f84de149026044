package com.daltetia;

import com.uuzuche.lib_zxing.activity.CaptureActivity;

/**
 * The scanner screen that the page's "scan" opens; the scanner hands its result back to the caller.
 */
public class ScanActivity extends CaptureActivity {
}
