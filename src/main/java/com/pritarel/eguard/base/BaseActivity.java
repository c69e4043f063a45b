/*
 * Gives every screen a shared header and two small helpers. setHeadView finds the five header
 * views by id, shows or hides each one through setImage and setText, and then wires the click
 * listeners. onClick turns a tap on the left image into onBackPressed. setHeadView must run after
 * setContentView, because findViewById only finds views of a layout that has already been
 * inflated.
 */
package com.pritarel.eguard.base;

import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritarel.eguard.R;

/**
 * Base of every screen. It fills the shared header (layout_head) and gives the screens a toast and
 * a log helper. A click on the header's back image, with no other listener set, goes back.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Fills the header that the screen's layout includes. An image of 0 or an empty or null text
     * hides that view. A null left listener means this activity (see onClick); a null right
     * listener leaves the right side without one.
     */
    public void setHeadView(int leftImageRes, String leftText, String title, int rightImageRes, String rightText,
                            View.OnClickListener left, View.OnClickListener right) {
        ImageView leftImage = (ImageView) findViewById(R.id.leftImage);
        TextView leftTextView = (TextView) findViewById(R.id.leftText);
        TextView headTitle = (TextView) findViewById(R.id.headTitle);
        ImageView rightImage = (ImageView) findViewById(R.id.rightImage);
        TextView rightTextView = (TextView) findViewById(R.id.rightText);

        setImage(leftImage, leftImageRes);
        setText(leftTextView, leftText);
        setText(headTitle, title);
        setImage(rightImage, rightImageRes);
        setText(rightTextView, rightText);

        // Without a listener of its own, the left image falls back to this activity, whose onClick
        // goes back. The left text never gets a listener.
        leftImage.setOnClickListener(left == null ? this : left);
        // With right null, the right views keep whatever listener they already had, so a later
        // call with null does not clear an earlier right listener.
        if (right != null) {
            rightImage.setOnClickListener(right);
            rightTextView.setOnClickListener(right);
        }
    }

    private void setImage(ImageView view, int res) {
        if (res == 0) {
            // GONE hides the view and also frees its space in the layout.
            view.setVisibility(View.GONE);
        } else {
            view.setImageResource(res);
            view.setVisibility(View.VISIBLE);
        }
    }

    private void setText(TextView view, String text) {
        // Only null and "" hide the view; a string of spaces is shown as it is.
        if (text == null || text.equals("")) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The header's back image goes back, as the back key does (a screen that asks before leaving
     * asks here too). Subclasses that handle their own views call this too.
     */
    @Override
    public void onClick(View v) {
        // Only the left image is handled and every other id falls through, so a subclass must
        // check its own ids around its call to this method.
        if (v.getId() == R.id.leftImage) {
            onBackPressed();
        }
    }

    public void showToast(String msg) {
        // The application context means the toast holds no reference to this activity.
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public void showLog(String tag, String msg) {
        Log.i(tag, msg);
    }
}
