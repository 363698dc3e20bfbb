package tech.drarivo.travelbudget.common.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A text field that is clicked rather than typed into: it opens a picker, which sets its text.
 */
public class ClickableTextInput extends AppCompatEditText {
    public ClickableTextInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        setClickable(true);
        setCursorVisible(false);
    }
}
