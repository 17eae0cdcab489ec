// Replacement for the maker's unpublished library: a one-line text view whose text shrinks to fit.
package com.rustybrick.widget;

import android.content.Context;
import android.support.v4.widget.TextViewCompat;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoShrinkTextView extends TextView {
    public AutoShrinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }
}
