/*
 * Checks each edit by building the text it would produce and matching that text against a digits
 * regex. For example, with 3 and 2, "12.3" plus a typed "4" gives "12.34", which is kept by
 * returning null. Typing "5" next would give "12.345", so the filter returns "" and the keystroke
 * is dropped. Deletions are checked the same way.
 */
package com.norvitix.snap.activity.photos.upload.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Keeps a number field to at most digitsBefore digits before the decimal point and digitsAfter
 * after it.
 */
public class DecimalDigitsInputFilter implements InputFilter {
    private final Pattern pattern;

    public DecimalDigitsInputFilter(int digitsBefore, int digitsAfter) {
        pattern = Pattern.compile("[0-9]{0," + digitsBefore + "}(\\.[0-9]{0," + digitsAfter + "})?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        return pattern.matcher(result).matches() ? null : "";
    }
}
