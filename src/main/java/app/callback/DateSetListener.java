package app.callback;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fendetra.ccia.ui.activity.UserInfoActivity;
import com.google.android.material.textfield.TextInputEditText;

import app.fido.util.AppUtils;

/**
 * UserInfoActivity's birthday picker: the picked date goes into the screen's calendar (the date
 * handed to the cloud client) and into the birthday field, in the yyyy.MM.dd form that the screen
 * stores. Written from its caller.
 */
public final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final UserInfoActivity activity;

    public DateSetListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        activity.calendar.set(year, month, dayOfMonth);
        ((TextInputEditText) activity.binding.birthdayText).setText(AppUtils.formatDate(activity.calendar.getTime(), "yyyy.MM.dd"));
    }
}
