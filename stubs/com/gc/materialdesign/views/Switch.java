// Stand-in for the MaterialDesign library's Switch (library not served): the platform Switch.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

public class Switch extends android.widget.Switch {
    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isCheck() {
        return isChecked();
    }
}
