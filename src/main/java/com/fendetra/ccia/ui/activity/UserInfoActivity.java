/*
 * Lets the user enter a name, phone number and birthday, saves them to PreferenceStore and passes
 * them to the static userInfoAcceptor when one is set. onCreate binds the layout and calls
 * runIntegrityChecks. runIntegrityChecks refills the fields from the stored values, restores
 * calendar from the saved birthday, and forces the auto-connect switch on and hidden. btnClick
 * either opens a date picker seeded from calendar or validates the three fields, stores them and
 * posts a PostRunnable on the button half a second later. calendar is shared state:
 * runIntegrityChecks sets it, and btnClick reads it both for the picker and for the birthday it
 * saves.
 */
package com.fendetra.ccia.ui.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import app.callback.DateSetListener;
import app.callback.PasscodeActivity2;

import com.fendetra.ccia.R;
import androidx.appcompat.app.ActionBar;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.seltavel.cloud.Client;

import app.callback.PostRunnable;
import app.ui.binding.UserInfoBinding;

import app.fido.log.PreferenceStore;

import toolbar.AppBarBinding;

import app.fido.util.AppUtils;

import kotlin.text.StringsKt;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 이름, 전화번호, 생년월일 및 자동연결 여부를 설정하는 Activity 입니다.
 */
public final class UserInfoActivity extends PasscodeActivity2 {

    public UserInfoBinding binding;
    /**
     * Starts at the current time and is moved to the stored birthday in runIntegrityChecks; the
     * birthday that is saved and passed on is read from here, not parsed from the text field.
     */
    public final Calendar calendar = Calendar.getInstance();
    /**
     * This is static so it can be set before the screen starts. onDestroy clears it once the
     * screen finishes, not when it is recreated.
     */
    public static Client.UserInfoAcceptor userInfoAcceptor;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // missingId is updated before each lookup, so the exception at the end names the first
        // required view that is absent; the three text layouts and the scroll view are only
        // checked for presence and are not kept.
        View view = getLayoutInflater().inflate(2131492911, null, false);
        int missingId = 2131296327;
        if ((FragmentContainerView) view.findViewById(2131296327) != null) {
            missingId = 2131296342;
            View toolbarView = view.findViewById(2131296342);
            if (toolbarView != null) {
                AppBarBinding toolbarBinding = AppBarBinding.bind(toolbarView);
                missingId = R.id.btn_connection;
                Button button = (Button) view.findViewById(R.id.btn_connection);
                if (button != null) {
                    missingId = R.id.birthdayEditText;
                    TextInputEditText birthdayText = (TextInputEditText) view.findViewById(R.id.birthdayEditText);
                    if (birthdayText != null) {
                        missingId = 2131296495;
                        TextInputEditText nameText = (TextInputEditText) view.findViewById(2131296495);
                        if (nameText != null) {
                            missingId = 2131296497;
                            TextInputEditText phoneText = (TextInputEditText) view.findViewById(2131296497);
                            if (phoneText != null) {
                                missingId = 2131296602;
                                if ((TextInputLayout) view.findViewById(2131296602) != null) {
                                    missingId = 2131296605;
                                    if ((TextInputLayout) view.findViewById(2131296605) != null) {
                                        missingId = 2131296607;
                                        if ((TextInputLayout) view.findViewById(2131296607) != null) {
                                            missingId = 2131296777;
                                            if ((ScrollView) view.findViewById(2131296777) != null) {
                                                missingId = 2131296835;
                                                SwitchMaterial autoConnectSwitch = (SwitchMaterial) view.findViewById(2131296835);
                                                if (autoConnectSwitch != null) {
                                                    ConstraintLayout layout = (ConstraintLayout) view;
                                                    // The holder is filled field by field; the root
                                                    // layout goes straight to setContentView and is not
                                                    // stored in it.
                                                    UserInfoBinding holder = new UserInfoBinding();
                                                    holder.toolbar = toolbarBinding;
                                                    holder.button = button;
                                                    holder.birthdayText = birthdayText;
                                                    holder.nameText = nameText;
                                                    holder.phoneText = phoneText;
                                                    holder.autoConnectSwitch = autoConnectSwitch;
                                                    binding = holder;
                                                    setContentView(layout);
                                                    setSupportActionBar((MaterialToolbar) ((AppBarBinding) binding.toolbar).toolbar);

                                                    ActionBar actionBar = getSupportActionBar();
                                                    if (actionBar != null) {
                                                        actionBar.setDisplayHomeAsUpEnabled(true);
                                                    }
                                                    actionBar = getSupportActionBar();
                                                    if (actionBar != null) {
                                                        actionBar.setTitle(R.string.title_terms);
                                                    }

                                                    // Runs last because it writes into the fields held
                                                    // by binding.
                                                    runIntegrityChecks();
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    public final void btnClick(View view) {
        final int id = view.getId();
        // A click on the birthday field opens a date picker.
        if (id == R.id.birthdayEditText) {
            // DatePickerDialog and Calendar both count months from zero, so calendar's MONTH
            // passes through unchanged; a stored 1990.03.05 opens the picker on 5 March 1990.
            DatePickerDialog.OnDateSetListener dateSetListener = new DateSetListener(this);
            // 초기 날짜 값 설정.
            new DatePickerDialog(this, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        } else if (id == R.id.btn_connection) {
            UserInfoBinding binding = this.binding;
            final String name, phone, birthday;
            // Each value is trimmed first, so input made only of spaces counts as empty and fails
            // the checks below.
            name = StringsKt.trim((CharSequence) String.valueOf(((TextInputEditText) binding.nameText).getText())).toString();
            phone = StringsKt.trim((CharSequence) String.valueOf(((TextInputEditText) this.binding.phoneText).getText())).toString();
            birthday = StringsKt.trim((CharSequence) String.valueOf(((TextInputEditText) this.binding.birthdayText).getText())).toString();
            // Taken from calendar, not from the birthday text; the text only has to be non-empty
            // to pass validation.
            final Date birthdayDate = calendar.getTime();
            boolean isChecked = ((SwitchMaterial) this.binding.autoConnectSwitch).isChecked();

            // Checks run name, then phone, then birthday, and every later check is skipped once
            // one fails, so only the first empty field gets focus and an error.
            boolean valid = true;
            // 이름
            if (name == null || name.length() == 0) {
                ((TextInputEditText) binding.nameText).requestFocus();
                ((TextInputEditText) binding.nameText).setError(getString(R.string.cloud_alert_name_validation));
                valid = false;
            }

            // 연락처
            if (valid && (phone == null || phone.length() == 0)) {
                ((TextInputEditText) this.binding.phoneText).requestFocus();
                ((TextInputEditText) this.binding.phoneText).setError(getString(R.string.cloud_alert_phone_validation));
                valid = false;
            }

            // 생년월일
            if (valid && (birthday == null || birthday.length() == 0)) {
                ((TextInputEditText) this.binding.birthdayText).requestFocus();
                ((TextInputEditText) this.binding.birthdayText).setError(getString(R.string.cloud_alert_birthday_validation));
                valid = false;
            }

            // 입력값 저장.
            if (valid) {
                // Values are saved only after all checks pass. The birthday is written as
                // yyyy.MM.dd, so 5 March 1990 becomes 1990.03.05, the same pattern that
                // runIntegrityChecks parses back.
                String strUserName = "CLOUD_USER_NAME";
                PreferenceStore.putString(strUserName, name);
                String strUserPhone = "CLOUD_USER_PHONE";
                PreferenceStore.putString(strUserPhone, phone);
                String strUserBirthday = "CLOUD_USER_BIRTHDAY";
                PreferenceStore.putString(strUserBirthday, AppUtils.formatDate(birthdayDate, "yyyy.MM.dd"));
                String autoConnectKey = "CLOUD_AUTO_CONNECT";
                PreferenceStore.putBoolean(autoConnectKey, isChecked);

                // 실제 기능에 콜백.
                if (UserInfoActivity.userInfoAcceptor != null) {
                    // Called after the preferences are written, with the trimmed name and phone,
                    // the date taken from calendar and the switch state.
                    UserInfoActivity.userInfoAcceptor.consume(name, phone, birthdayDate, isChecked);
                }
                // 0.5초 후 처리
                PostRunnable postRunnable = new PostRunnable(20, this);
                ((Button) binding.button).postDelayed(postRunnable, 500);
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation goes through the back dispatcher, so any registered back callbacks see it
        // the same way as a system back press.
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    @Override
    public final void runIntegrityChecks() {
        String autoConnectKeyUserName = "CLOUD_USER_NAME";
        // Missing entries fall back to empty strings, so a first visit shows blank fields and
        // leaves calendar at the current time.
        String name = PreferenceStore.getString(autoConnectKeyUserName, "");
        String autoConnectKeyPhone = "CLOUD_USER_PHONE";
        String phone = PreferenceStore.getString(autoConnectKeyPhone, "");
        String autoConnectKeyBirthday = "CLOUD_USER_BIRTHDAY";
        String birthday = PreferenceStore.getString(autoConnectKeyBirthday, "");
        String autoConnectKey = "CLOUD_AUTO_CONNECT";
        Boolean.parseBoolean(PreferenceStore.getString(autoConnectKey, String.valueOf(true)));

        ((TextInputEditText) binding.nameText).setText(name);
        ((TextInputEditText) binding.phoneText).setText(phone);
        ((TextInputEditText) binding.birthdayText).setText(birthday);
        // 자동연결은 항상 켜 두고 스위치는 숨긴다.
        ((SwitchMaterial) binding.autoConnectSwitch).setChecked(true);
        ((SwitchMaterial) binding.autoConnectSwitch).setVisibility(View.GONE);

        // The stored text is parsed with the same yyyy.MM.dd pattern it was saved with, so
        // 1990.03.05 sets calendar to midnight local time on 5 March 1990. SimpleDateFormat is
        // lenient by default, so 1990.13.01 rolls over to 1 January 1991.
        if (birthday.length() > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
            Date date;
            try {
                date = sdf.parse(birthday);
            } catch (ParseException e) {
                // Text that does not match the pattern, such as 1990-03-05, makes parse throw; the
                // ParseException is rethrown unchanged through sneakyThrow and ends this method.
                throw sneakyThrow(e);
            }
            if (date == null) date = new Date();
            calendar.setTimeInMillis(date.getTime());
        }
    }

    @Override
    public final void onDestroy() {
        if (isFinishing()) userInfoAcceptor = null;
        super.onDestroy();
    }

    // 검사 예외를 감싸지 않고 그대로 다시 던진다.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the checked exception leaves as it is. The
        // RuntimeException return type lets callers write throw sneakyThrow(e) so the compiler
        // treats that branch as ending, though the method never returns normally.
        throw (T) thrown;
    }
}
