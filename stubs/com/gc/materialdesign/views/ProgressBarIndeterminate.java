// Stand-in for the MaterialDesign library's ProgressBarIndeterminate (library not served): an
// indeterminate horizontal bar, here the platform's horizontal ProgressBar.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressBarIndeterminate extends ProgressBar {
    public ProgressBarIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(true);
    }
}
