/*
 * Builds a spannable copy of a text with at most one coloured stretch. Call fillColor first, then
 * getResult, which returns null until fillColor has run.
 */
package com.elvolix.dada.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Colours the first occurrence of highlight in wholeText, ignoring case.
 */
public class StringFormatUtil {

    private Context context;
    private String wholeText;
    private String highlight;
    private int colorResId;
    private SpannableStringBuilder result;

    public StringFormatUtil(Context context, String wholeText, String highlight, int colorResId) {
        this.context = context;
        this.wholeText = wholeText;
        this.highlight = highlight;
        this.colorResId = colorResId;
    }

    public StringFormatUtil fillColor() {
        result = new SpannableStringBuilder(wholeText);
        // A null or empty highlight leaves the whole text uncoloured.
        if (highlight != null && highlight.length() != 0) {
            // Both strings are lowercased before the search. Example: "abc" in "xABCx" gives start
            // 1, and the span covers 1 to 4.
            int start = wholeText.toLowerCase().indexOf(highlight.toLowerCase());
            if (start >= 0) {
                // The colour is looked up from the resource id when fillColor runs.
                // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge uncoloured.
                result.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorResId)),
                        start, start + highlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Returning this allows the chain new StringFormatUtil(...).fillColor().getResult().
        return this;
    }

    public SpannableStringBuilder getResult() {
        return result;
    }
}
