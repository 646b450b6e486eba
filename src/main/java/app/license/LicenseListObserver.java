/*
 * Copies each delivered list into the license menu activity: the activity's O is cleared, refilled
 * and notified of the change, and then updated records that a list has arrived.
 */
package app.license;

import androidx.lifecycle.Observer;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import java.util.List;

import ossLicenses.TaskBody;

public final class LicenseListObserver implements Observer {
    public boolean updated;
    public final OssLicensesMenuActivity activity;

    public LicenseListObserver(TaskBody taskBody, OssLicensesMenuActivity ossLicensesMenuActivity) {
        this.updated = false;
        this.activity = ossLicensesMenuActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        OssLicensesMenuActivity ossLicensesMenuActivity = this.activity;
        // The delivered value must be a List, or the cast throws ClassCastException.
        List list = (List) obj;
        ossLicensesMenuActivity.O.clear();
        ossLicensesMenuActivity.O.addAll(list);
        ossLicensesMenuActivity.O.notifyDataSetChanged();
        this.updated = true;
    }

    @Override
    public final String toString() {
        // Delegates to the activity's own string form.
        return this.activity.toString();
    }
}
