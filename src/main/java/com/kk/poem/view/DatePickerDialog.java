/*
 * Builds a title-less dialog in code that sits at the bottom of the screen, with year, month and
 * day wheels above cancel and OK buttons. Years run from 1900 to the current year, months from 1
 * to 12 and days from 1 to 31. The caller sets listeners first and then calls setDate, which
 * positions the wheels and shows the dialog. OK and cancel clicks go to their listeners, which
 * must call dismiss themselves; a click with no matching listener dismisses the dialog.
 */
package com.kk.poem.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.kk.poem.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 底部弹出的生日选择框：年、月、日三个滚轮，确定后以 "yyyy-MM-dd" 字符串回调。
 * setDate 是最后一步调用，它设置滚轮并显示对话框。
 */
public class DatePickerDialog implements View.OnClickListener {

    public interface DateSelectListener {
        void onDatePicked(View v, String date);
    }

    /**
     * Year wheel index 0 is this year, and both setDate and onClick convert with it, so the two
     * must agree.
     */
    private static final int FIRST_YEAR = 1900;

    private Dialog dialog;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private Button cancelButton;
    private Button okButton;
    private View.OnClickListener cancelListener;
    private DateSelectListener dateListener;

    public DatePickerDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setId(R.id.birth_dialog_timePicker);
        wheels.setGravity(Gravity.CENTER_HORIZONTAL);
        yearWheel = addWheel(wheels, R.id.birth_dialog_year,
                new NumericRangeAdapter(FIRST_YEAR, Calendar.getInstance().get(Calendar.YEAR)));
        monthWheel = addWheel(wheels, R.id.birth_dialog_month, new NumericRangeAdapter(1, 12, "%02d"));
        dayWheel = addWheel(wheels, R.id.birth_dialog_day, new NumericRangeAdapter(1, 31, "%02d"));

        LinearLayout buttons = new LinearLayout(context);
        cancelButton = new Button(context);
        cancelButton.setText(R.string.cancel);
        okButton = new Button(context);
        okButton.setText(R.string.ok);
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(okButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(wheels);
        content.addView(buttons);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Wheels are added left to right in call order, so the order of the calls above sets the year,
     * month, day layout.
     */
    private static WheelView addWheel(LinearLayout parent, int id, WheelAdapter adapter) {
        WheelView wheel = new WheelView(parent.getContext());
        wheel.setId(id);
        wheel.setAdapter(adapter);
        parent.addView(wheel);
        return wheel;
    }

    /**
     * month counts from 0, as Calendar.MONTH does.
     */
    public void setDate(int year, int month, int day) {
        // For setDate(1990, 4, 17) the wheels go to indexes 90, 4 (shown as "05") and 16. The
        // values are not range-checked before they reach the wheels.
        yearWheel.setCurrentItem(year - FIRST_YEAR);
        monthWheel.setCurrentItem(month);
        dayWheel.setCurrentItem(day - 1);
        dialog.show();
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }

    public void setOnDatePickListener(DateSelectListener listener) {
        this.dateListener = listener;
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // If OK is pressed while no date listener is set, this branch is skipped and the final
        // else dismisses the dialog.
        if (v == okButton && dateListener != null) {
            int year = FIRST_YEAR + yearWheel.getCurrentItem();
            int month = monthWheel.getCurrentItem();
            Calendar calendar = Calendar.getInstance();
            // clear() removes the current time fields, and day 1 is always valid, so
            // getActualMaximum reads the length of the chosen month; for February of a non-leap
            // year with the day wheel at 31, the day becomes 28.
            calendar.clear();
            calendar.set(year, month, 1);
            // The day wheel always runs to 31, so a day past the month's end becomes its last day.
            int day = Math.min(dayWheel.getCurrentItem() + 1,
                    calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            // Locale.US keeps the digits ASCII whatever the default locale is; month + 1 turns the
            // zero-based index into 01 to 12.
            dateListener.onDatePicked(v, String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
        } else if (v == cancelButton && cancelListener != null) {
            cancelListener.onClick(v);
        } else {
            dismiss();
        }
    }
}
