package com.quadania.mobileappsdk.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The SDK's text field in its forms. */
public class CleanEditText extends EditText {
    public CleanEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
