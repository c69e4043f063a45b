/*
 * Sends the text typed on this screen to the server as question feedback through
 * ServerWork.getQuestionFeedback. Empty text is refused with a toast. A failure shows a toast, and
 * success shows a toast and closes the screen. On destroy, any CustomProgress dialog is dismissed.
 */
package com.pritarel.eguard.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pritarel.eguard.R;
import com.pritarel.eguard.base.BaseActivity;
import com.pritarel.eguard.common.CustomProgress;
import com.pritarel.eguard.db.ServerWork;
import com.pritarel.eguard.utils.Util;

import org.xutils.common.Callback;

public class QuestionFeedbackActivity extends BaseActivity {

    private EditText content_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_feedback);
        initView();
        setHeadView(R.drawable.common_return_button, "", getString(R.string.question_feedback_title), 0, getString(R.string.question_feedback_submit), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = content_et.getText().toString().trim();

                // Text made only of spaces trims to empty and is refused, so no request is sent.
                if (Util.isNullOrEmpty(content)) {
                    showToast(getResources().getString(R.string.question_feedback_content));
                } else {
                    // The request runs asynchronously. The screen stays open until onSuccess, and
                    // an error only shows a toast, so the same text can be sent again.
                    ServerWork.getInstance(QuestionFeedbackActivity.this).getQuestionFeedback(content, new Callback.CacheCallback<String>() {
                        @Override
                        public void onCancelled(Callback.CancelledException arg0) {

                        }

                        @Override
                        public void onError(Throwable throwable, boolean isOnCallback) {
                            showToast(getResources().getString(R.string.request_failure));
                        }

                        @Override
                        public void onFinished() {

                        }

                        @Override
                        public void onSuccess(String arg0) {
                            showToast(getResources().getString(R.string.question_feedback_submit_success));
                            finish();
                        }

                        @Override
                        public boolean onCache(String s) {
                            return false;
                        }

                    });


                }
            }
        });

    }

    private void initView() {
        content_et = (EditText) findViewById(R.id.question_feedback_et);
    }

    @Override
    protected void onDestroy() {
        // CustomProgress holds its dialog in a static field; it is dismissed and cleared here so
        // it does not outlive this screen.
        if (CustomProgress.dialog != null) {
            CustomProgress.dismissDialog();
            CustomProgress.dialog = null;
        }
        super.onDestroy();
    }
}
