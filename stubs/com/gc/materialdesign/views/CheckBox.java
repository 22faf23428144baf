// Stand-in for the MaterialDesign library's CheckBox (library not served): a platform CheckBox that
// reports the user's toggles to an OnCheckListener.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

public class CheckBox extends android.widget.CheckBox {
    private OnCheckListener mListener;

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isCheck() {
        return isChecked();
    }

    public void setOncheckListener(OnCheckListener listener) {
        mListener = listener;
    }

    /** Called on a user's tap only, not by setChecked. */
    @Override
    public void toggle() {
        super.toggle();
        if (mListener != null) {
            mListener.onCheck(isChecked());
        }
    }

    public interface OnCheckListener {
        void onCheck(boolean check);
    }
}
