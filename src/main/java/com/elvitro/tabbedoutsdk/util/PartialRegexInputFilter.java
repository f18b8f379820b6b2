package com.elvitro.tabbedoutsdk.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Accepts an edit only while the field's new text matches the pattern or can still grow into a
 * match; any other edit is dropped.
 */
public class PartialRegexInputFilter implements InputFilter {

    private final Pattern mPattern;

    public PartialRegexInputFilter(String pattern) {
        mPattern = Pattern.compile(pattern);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        Matcher matcher = mPattern.matcher(result);
        if (!matcher.matches() && !matcher.hitEnd()) {
            return "";
        }
        return null;
    }
}
