// Stand-in for the MaterialDesign library's ProgressBarCircularIndeterminate (library not served):
// an indeterminate spinning circle, here the platform's indeterminate ProgressBar.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressBarCircularIndeterminate extends ProgressBar {
    public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
