/*
 * Lets the user choose one of the temperature modes shown in a grid, set a minimum and maximum
 * temperature for it, and store the pair in SharedPreferences under keys for that mode. initView
 * reads the saved mode and fills both fields. A grid tap switches the mode and reloads the fields.
 * Tapping a field opens a sign, whole-degree and tenths picker dialog that writes back into that
 * field. The header save action, the Done key and the back prompt all end in savePlan, which
 * validates, commits, posts an EventBus string and closes the screen.
 */
package com.pritarel.eguard.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pritarel.eguard.R;
import com.pritarel.eguard.adapter.ModeGridViewBaseAdapter;
import com.pritarel.eguard.base.BaseActivity;
import com.pritarel.eguard.utils.Util;

import de.greenrobot.event.EventBus;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ModeSetActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, View.OnClickListener {

    /**
     * Button labels for every dialog on this screen; they are read in onCreate before any dialog
     * can open.
     */
    private String m_str_OK, m_str_CANCEL;
    @ViewInject(R.id.mode_gridview)
    private GridView modeGridview;
    private ModeGridViewBaseAdapter modeGridViewBaseAdapter;
    @ViewInject(R.id.mode_max_et)
    private EditText modeMaxEt;
    @ViewInject(R.id.mode_min_et)
    private EditText modeMinEt;
    /**
     * The Util.APP_MAIN preferences, opened in initView; savePlan writes through it, so initView
     * must run before any save.
     */
    private SharedPreferences sp;
    /**
     * Index of the selected grid cell; savePlan stores it as currentMode and also uses it to pick
     * the maxTempN and minTempN keys.
     */
    private int currentMode = 0;
    /**
     * Set by onTestClick just before showMyDialog reads them: the tapped field's text and the
     * dialog title.
     */
    private String number = null;
    private String title = null;
    /**
     * The sign, whole-degree and tenths pickers are rebound to the dialog's views each time
     * showMyDialog inflates temp_picker.
     */
    @ViewInject(R.id.zero)
    private NumberPicker zero;
    @ViewInject(R.id.int_pic)
    private NumberPicker intPic;
    @ViewInject(R.id.dis_pic)
    private NumberPicker disPic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode_set);
        // Binds the @ViewInject fields and the @Event handler onTestClick; initView uses the grid
        // and both fields, so it must come after this.
        x.view().inject(this);
        m_str_OK = getString(R.string.ok);
        m_str_CANCEL = getString(R.string.cancel);
        initView();
        initData();
        // The header's right-hand action asks for confirmation, and only OK reaches savePlan.
        setHeadView(R.drawable.common_return_button, "", getResources().getString(R.string.setting_mode_set_tv), 0, getString(R.string.save), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ModeSetActivity.this);
                String str = getString(R.string.save_hint);
                builder.setTitle(str);
                builder.setPositiveButton(m_str_OK, new DialogInterface.OnClickListener() {


                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        savePlan();
                    }
                });
                builder.setNegativeButton(m_str_CANCEL, new DialogInterface.OnClickListener() {


                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Each refusal shows a toast and returns before commit, so the currentMode already put into
     * the editor is dropped as well and nothing is stored.
     */
    private void savePlan() {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("currentMode", currentMode);
        String minStr = modeMinEt.getText().toString().trim();
        String maxStr = modeMaxEt.getText().toString().trim();
        // Both fields must be non-empty; otherwise the toast asking for a minimum shows.
        if (!Util.isNullOrEmpty(minStr) && !Util.isNullOrEmpty(maxStr)) {
            if (!Util.chckTemp(minStr)) {
                showToast(getString(R.string.mode_set_tmp_error));
                return;
            } else {
                if (!Util.chckTemp(maxStr)) {
                    showToast(getString(R.string.mode_set_tmp_error));
                    return;
                } else if (Double.parseDouble(minStr) + 40 < 0 || Double.parseDouble(minStr) > 60) {
                    showToast(getString(R.string.mode_set_tmp_range));
                    return;
                } else {
                    if (Double.parseDouble(maxStr) + 40 < 0 || Double.parseDouble(maxStr) > 60) {
                        showToast(getString(R.string.mode_set_tmp_range));
                        return;
                    }
                    // A minimum above the maximum is refused, for example min "30.0" with max
                    // "20.0"; equal values pass.
                    if (Double.parseDouble(minStr) > Double.parseDouble(maxStr)) {
                        showToast(getString(R.string.mode_set_max_min_error));
                        return;
                    }
                }
            }
        } else {
            showToast(getString(R.string.mode_set_please_set_min_tmp));
            return;
        }
        // Mode N writes maxTempN and minTempN; a mode outside 0 to 5 changes only currentMode.
        switch (currentMode) {
            case 0:
                editor.putString("maxTemp0", maxStr);
                editor.putString("minTemp0", minStr);
                break;
            case 1:
                editor.putString("maxTemp1", maxStr);
                editor.putString("minTemp1", minStr);
                break;
            case 2:
                editor.putString("maxTemp2", maxStr);
                editor.putString("minTemp2", minStr);
                break;
            case 3:
                editor.putString("maxTemp3", maxStr);
                editor.putString("minTemp3", minStr);
                break;
            case 4:
                editor.putString("maxTemp4", maxStr);
                editor.putString("minTemp4", minStr);
                break;
            case 5:
                editor.putString("maxTemp5", maxStr);
                editor.putString("minTemp5", minStr);
                break;
        }
        // commit stores the values before returning, so readers of these keys see them when the
        // event below arrives.
        editor.commit();
        // Subscribers match this exact string; it is posted only after a successful save.
        EventBus.getDefault().post("com.pritarel.eguard.fragment.TempFragment.modeupdate");
        finish();
    }

    private void initView() {
        modeGridViewBaseAdapter = new ModeGridViewBaseAdapter(this);
        modeGridview.setAdapter(modeGridViewBaseAdapter);
        modeGridview.setOnItemClickListener(this);
        sp = getSharedPreferences(Util.APP_MAIN, Context.MODE_PRIVATE);
        // The saved mode defaults to 0. Index 1 of the returned array fills the max field and
        // index 0 fills the min field. A float such as 25 shows as "25.0", which showMyDialog
        // later splits on the dot.
        currentMode = sp.getInt("currentMode", 0);
        modeGridViewBaseAdapter.setSelectedPos(currentMode);
        float[] tempByPosition = Util.getModeSetTempByPosition(currentMode, sp);
        modeMaxEt.setText(tempByPosition[1] + "");
        modeMinEt.setText(tempByPosition[0] + "");
        modeMaxEt.setOnEditorActionListener(this);
        modeMinEt.setOnEditorActionListener(this);
    }

    private void initData() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Switching cells only reloads the fields from storage; edits to the previous mode are
        // lost unless savePlan ran first.
        modeGridViewBaseAdapter.setSelectedPos(position);
        modeGridViewBaseAdapter.notifyDataSetChanged();
        float[] tempByPosition = Util.getModeSetTempByPosition(position, sp);
        currentMode = position;
        modeMaxEt.setText(tempByPosition[1] + "");
        modeMinEt.setText(tempByPosition[0] + "");
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the Done action is consumed; any other action returns false and is left to the
        // system.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // 隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            // Done in either field saves both fields together.
            switch (v.getId()) {
                case R.id.mode_max_et:
                    savePlan();
                    break;
                case R.id.mode_min_et:
                    savePlan();
                    break;
            }
            handled = true;
        }
        return handled;
    }

    /**
     * xUtils routes clicks on the two fields and on the header's back image here.
     */
    @Event({R.id.mode_max_et, R.id.mode_min_et, R.id.leftImage})
    private void onTestClick(View v) {
        switch (v.getId()) {
            case R.id.mode_max_et:
                // number and title must be set before showMyDialog, which reads both.
                number = modeMaxEt.getText().toString().trim();
                title = getString(R.string.mode_max_et_hint);
                showMyDialog(R.id.mode_max_et);
                break;
            case R.id.mode_min_et:
                number = modeMinEt.getText().toString().trim();
                title = getString(R.string.mode_min_et_hint);
                showMyDialog(R.id.mode_min_et);
                break;
            case R.id.leftImage:
                // The back image uses the same save-or-discard prompt as the back key.
                onBackPressed();
        }
    }

    private void showMyDialog(final int maxminId) {
        View view = LayoutInflater.from(this).inflate(R.layout.temp_picker, null, false);
        // Binds zero, intPic and disPic to the views just inflated, replacing any earlier binding.
        x.view().inject(this, view);

        // The integer and tenths pickers are filled from the field text, for example "25.0"; a
        // text without a "." starts the tenths picker at 0.
        String[] nums = number.split("\\.");
        String[] zeros = new String[]{"+", "-"};

        zero.setDisplayedValues(zeros);
        zero.setMaxValue(1);
        zero.setMinValue(0);
        // The pickers allow 0 to 60.9 with either sign; the OK handler and savePlan narrow this.
        intPic.setMaxValue(60);
        intPic.setMinValue(0);
        disPic.setMaxValue(9);
        disPic.setMinValue(0);

        // A text without a leading "-" selects "+", so "0.5" stays positive. A "-" selects "-" and
        // uses the magnitude, so "-0.5" parses "-0" as 0 and still shows "-".
        int i = Integer.parseInt(nums[0]);
        if (!number.startsWith("-")) {
            zero.setValue(0);
            intPic.setValue(i);
        } else {
            zero.setValue(1);
            intPic.setValue(Math.abs(i));
        }

        // The text after the dot is read as a whole number, so "25.5" gives tenths 5.
        disPic.setValue(nums.length > 1 ? Integer.parseInt(nums[1]) : 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setView(view);
        builder.setPositiveButton(m_str_OK, new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Builds the value from the pickers, for example 12 and 5 give "12.5".
                String temp = intPic.getValue() + "." + disPic.getValue();
                if (zero.getValue() == 1) {
                    // With "-" chosen, magnitudes above 40 are refused: 40.5 gives 40.5 - 40 = 0.5
                    // > 0, the toast shows, and the field keeps its old text.
                    if (Double.parseDouble(temp) - 40 > 0) {
                        showToast(getString(R.string.mode_set_tmp_range));
                        return;
                    }
                    temp = "-" + temp;
                }
                // Only the chosen field's text changes; the value is stored only through savePlan.
                if (maxminId == R.id.mode_max_et) {
                    modeMaxEt.setText(temp);
                } else {
                    modeMinEt.setText(temp);
                }
            }
        });
        builder.setNegativeButton(m_str_CANCEL, new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the screen closes only through this dialog's
        // buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String str = getString(R.string.if_save_hint);
        builder.setTitle(str);
        builder.setPositiveButton(m_str_OK, new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {
                // savePlan closes the screen itself once saved; a refused value keeps it open.
                savePlan();
            }
        });
        builder.setNegativeButton(m_str_CANCEL, new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancel closes the screen without storing anything.
                finish();
            }
        });
        builder.show();
    }


}
