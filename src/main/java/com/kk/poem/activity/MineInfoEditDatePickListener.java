/*
 * Turns a picked date into the birthday field: the string is parsed as yyyy-MM-dd, stored as epoch
 * milliseconds in text form, and passed to updateField.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.view.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;

class MineInfoEditDatePickListener implements DatePickerDialog.DateSelectListener {
    final MineInfoEditActivity activity;
    final DatePickerDialog dialog;

    MineInfoEditDatePickListener(MineInfoEditActivity paramMineInfoEditActivity,
            DatePickerDialog paramDatePickerDialog) {
        this.activity = paramMineInfoEditActivity;
        this.dialog = paramDatePickerDialog;
    }

    @Override
    public void onDatePicked(View paramView, String paramString) {
        try {
            // Parsing uses the device's default time zone, so 2000-01-01 becomes the milliseconds
            // of local midnight on that day.
            this.activity.birthday = (""
                    + new SimpleDateFormat("yyyy-MM-dd")
                    .parse(paramString).getTime());
            this.activity.updateField("birthday", this.activity.birthday);
        } catch (ParseException localParseException) {
            // Frame 0 of a fresh Throwable is this method, so the logged error is tagged with this
            // file's name and line.
            StackTraceElement localStackTraceElement = new Throwable()
                    .getStackTrace()[0];
            ErrorLogger.logError(
                    new StringBuilder().append(localStackTraceElement.getFileName())
                            .append(":")
                            .append(localStackTraceElement
                    .getLineNumber())
                    .toString(), localParseException
                    .toString());
        }
        // The dialog closes whether parsing succeeded or failed; on failure the birthday stays as
        // it was.
        this.dialog.dismiss();
    }
}
