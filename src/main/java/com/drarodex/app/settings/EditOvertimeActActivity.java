/*
 * Fills text fields and check boxes from one activity. On save it builds a new OvertimeActivity
 * from them, keeping from the original every value this screen does not edit: id, offset value,
 * subsequence and the user-default flag. A number field that does not parse falls back to the
 * original value, so a blank or mistyped field never stops the save. The amount style lives in a
 * field, set by the picker, rather than being read back from a view. RESULT_OK is set only after a
 * database write; leaving by back sets no result.
 */
package com.drarodex.app.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarodex.app.AbsFragmentActivity;
import com.drarodex.app.R;
import com.drarodex.app.database.DataBase;
import com.drarodex.app.model.OvertimeActivity;

/**
 * Edits one activity, passed under "DefineOvertimeActivityAddActivity_key", or a new one when no
 * activity is passed. Save writes it (update or insert) and closes the screen; back leaves it
 * unchanged.
 */
public class EditOvertimeActActivity extends AbsFragmentActivity {

    /**
     * Must match the key OvertimeActListActivity uses. If it does not, every tap opens the screen
     * as if for a new activity.
     */
    private static final String KEY_ACTIVITY = "DefineOvertimeActivityAddActivity_key";

    @BindView(R.id.amountStyleTv)
    TextView amountStyleTv;

    private OvertimeActivity activity;
    /**
     * Holds the picked style apart from activity, so a choice takes effect only if the user saves.
     */
    private OvertimeActivity.AmountStyle amountStyle;

    private EditText titleEt, hourlyRateEt, amountEt, allowanceEt, defaultBreakEt;
    /**
     * Each check box maps to one flag of the same name on OvertimeActivity and is read back only
     * in onSaveBtnClicked.
     */
    private CheckBox flatModeCb, estimateModeCb, overtimeReduceCb, enableCb, showAmountCb, breakFlatHoursCb, ownAccountCb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_overtime_act);
        ButterKnife.bind(this);

        // A null result means the list's add button opened the screen, or the key did not match.
        activity = getIntent().getParcelableExtra(KEY_ACTIVITY);
        if (activity == null) {
            // A new activity gets the column defaults of activity_table.
            activity = new OvertimeActivity(-1, "", 0, 0, true, false, true, 0, false, false, 0,
                    false, true, false, 1, -1, OvertimeActivity.AmountStyle.HOURLY, 30);
        }

        titleEt = findViewById(R.id.activityTitleEt);
        hourlyRateEt = findViewById(R.id.hourlyRateEt);
        amountEt = findViewById(R.id.amountEt);
        allowanceEt = findViewById(R.id.allowanceEt);
        defaultBreakEt = findViewById(R.id.defaultBreakEt);
        flatModeCb = findViewById(R.id.flatModeCb);
        estimateModeCb = findViewById(R.id.estimateModeCb);
        overtimeReduceCb = findViewById(R.id.overtimeReduceCb);
        enableCb = findViewById(R.id.enableCb);
        showAmountCb = findViewById(R.id.showAmountCb);
        breakFlatHoursCb = findViewById(R.id.breakFlatHoursCb);
        ownAccountCb = findViewById(R.id.ownAccountCb);

        titleEt.setText(activity.getTitle());
        hourlyRateEt.setText(String.valueOf(activity.getHourlyRate()));
        amountEt.setText(String.valueOf(activity.getAmount()));
        allowanceEt.setText(String.valueOf(activity.getAllowance()));
        defaultBreakEt.setText(String.valueOf(activity.getBreakDefault()));
        flatModeCb.setChecked(activity.isFlatMode());
        estimateModeCb.setChecked(activity.isEstimateMode());
        overtimeReduceCb.setChecked(activity.isOvertimeReduce());
        enableCb.setChecked(activity.isEnable());
        showAmountCb.setChecked(activity.isShowAmount());
        breakFlatHoursCb.setChecked(activity.isBreakFlatHours());
        ownAccountCb.setChecked(activity.isOwnAccount());

        amountStyle = activity.getAmountStyle();
        amountStyleTv.setText(amountStyleName(amountStyle));
        amountStyleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAmountStylePicker();
            }
        });
    }

    @Override
    protected void onResume() {
        view = findViewById(R.id.rootlinear);
        super.onResume();
    }

    private String amountStyleName(OvertimeActivity.AmountStyle style) {
        // Any style other than HOURLY gets the lump-sum label.
        return getString(style == OvertimeActivity.AmountStyle.HOURLY ? R.string.settings_amount_style_hourly : R.string.settings_amount_style_lump_sum);
    }

    private void showAmountStylePicker() {
        // Lists the AmountStyle constants in declaration order, so the dialog's 'which' indexes
        // the same array when the choice comes back.
        final OvertimeActivity.AmountStyle[] styles = OvertimeActivity.AmountStyle.values();
        String[] names = new String[styles.length];
        for (int i = 0; i < styles.length; i++) {
            names[i] = amountStyleName(styles[i]);
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.settings_amount_style)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        amountStyle = styles[which];
                        amountStyleTv.setText(amountStyleName(amountStyle));
                    }
                })
                .show();
    }

    public void onBackBtnClicked(View v) {
        onBackPressed();
    }

    public void onSaveBtnClicked(View v) {
        // The allowance fallback is the stored allowance, which keeps the comparison below true
        // when the field does not parse.
        float allowance = parseFloat(allowanceEt, activity.getAllowance());
        // Allowance days are recomputed by the database from a changed allowance (-1).
        float allowanceDays = allowance == activity.getAllowance() ? activity.getAllowanceDays() : -1;
        int breakDefault;
        try {
            // Whole numbers only: 30.5 or an empty field fails and keeps the previous break
            // default.
            breakDefault = Integer.parseInt(defaultBreakEt.getText().toString().trim());
        } catch (NumberFormatException e) {
            breakDefault = activity.getBreakDefault();
        }
        // The title is taken as typed, without trimming. Amount and hourly rate fall back on their
        // own when they do not parse.
        OvertimeActivity edited = new OvertimeActivity(activity.getId(), titleEt.getText().toString(), allowance,
                parseFloat(amountEt, activity.getAmount()), estimateModeCb.isChecked(), flatModeCb.isChecked(),
                enableCb.isChecked(), activity.getOffsetValue(), overtimeReduceCb.isChecked(), showAmountCb.isChecked(),
                activity.getSubsequence(), activity.isUserDefault(), breakFlatHoursCb.isChecked(), ownAccountCb.isChecked(),
                parseFloat(hourlyRateEt, activity.getHourlyRate()), allowanceDays, amountStyle, breakDefault);

        DataBase dataBase = new DataBase(this);
        dataBase.open();
        // -1 is the id given to a new activity in onCreate, so it selects insert; any other id
        // updates that row.
        if (edited.getId() == -1) {
            dataBase.insertActivity(edited);
        } else {
            dataBase.updateActivity(edited);
        }
        // The database is closed before finish, so the connection does not outlive the screen.
        dataBase.close();
        // OvertimeActListActivity uses startActivity and reloads in onResume, so this result
        // matters only to a caller that asks for it.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The field's number, with a comma taken as the decimal point; the old value when it does not
     * parse.
     */
    private static float parseFloat(EditText editText, float oldValue) {
        try {
            // For example, ' 12,5 ' becomes 12.5. An empty field, or 1.234,5, which turns into two
            // points, returns oldValue.
            return Float.parseFloat(editText.getText().toString().trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return oldValue;
        }
    }
}
