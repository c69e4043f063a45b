/*
 * Adds a clear button to an auto-complete field. updateClearButton runs after every focus change
 * and text change, and decides whether the right compound slot holds clearDrawable. onTouchEvent
 * empties the text when a finger lifts over that drawable. The touch test only works while
 * clearDrawable is the one being shown.
 */
package com.pritarel.eguard.common;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

import com.pritarel.eguard.R;

/**
 * An AutoCompleteTextView with a clear button. The button is the right compound drawable, shown
 * while the view has focus and holds text; a tap on it empties the text.
 */
public class ClearAutoCompleteTextView extends AutoCompleteTextView {

    private Drawable clearDrawable;

    public ClearAutoCompleteTextView(Context context) {
        this(context, null);
    }

    public ClearAutoCompleteTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.autoCompleteTextViewStyle);
    }

    public ClearAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Bounds are set once, to the drawable's intrinsic size, because setCompoundDrawables
        // draws a drawable with the bounds it already has (unlike the WithIntrinsicBounds
        // variant).
        clearDrawable = getResources().getDrawable(R.drawable.ic_delete, context.getTheme());
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        // Sets the starting state. A view created with text but no focus shows no button.
        updateClearButton();
    }

    /**
     * Shows the button only while focused with text. The left, top and bottom drawables set in
     * XML are kept.
     */
    private void updateClearButton() {
        // TextView's constructor sets the text before this class's fields exist.
        if (clearDrawable == null) {
            return;
        }
        boolean show = isFocused() && length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // Returns early when the right slot already matches show, so no relayout is requested on
        // every keystroke. For example, typing a second letter while focused finds the button
        // already shown.
        if ((drawables[2] == clearDrawable) == show) {
            return;
        }
        setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearButton();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearButton();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && clearDrawable != null
                && getCompoundDrawables()[2] == clearDrawable) {
            // The button occupies the drawable's width left of the right padding.
            int right = getWidth() - getPaddingRight();
            // Example: a view 400px wide with 20px right padding and a 48px drawable accepts
            // releases at x from 332 to 380.
            int left = right - clearDrawable.getBounds().width();
            // Only x is tested, so a release anywhere in that column, at any height, clears the
            // text.
            if (event.getX() >= left && event.getX() <= right) {
                // setText("") fires onTextChanged, which hides the button again because the length
                // is now 0.
                setText("");
            }
        }
        // The event still reaches the text view so its press and focus handling end normally.
        return super.onTouchEvent(event);
    }
}
