/*
 * Array adapter that shows each LicenseEntry's name in a list row. The row layout and the text
 * view are looked up by resource name at run time through the activity's PackageResources, not by
 * compile-time ids. Rows are inflated once and reused when the list passes back a recycled view.
 */
package ossLicenses;

import common.PackageResources;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import licenses.LicenseEntry;

import java.util.ArrayList;

public final class LicenseListAdapter extends ArrayAdapter {

    public final OssLicensesMenuActivity activity;

    /**
     * If a name lookup fails, getIdentifier returns 0 and getXml then throws
     * Resources.NotFoundException. Items must be LicenseEntry instances, or the cast throws
     * ClassCastException.
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        OssLicensesMenuActivity activity = this.activity;
        if (view == null) {
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            PackageResources packageResources = activity.Q;

            int identifier = packageResources.resources.getIdentifier("libraries_social_licenses_license", "layout", packageResources.packageName);
            Resources resources = packageResources.resources;
            // Inflates with the parent for layout parameters but does not attach, because the list
            // attaches the returned view itself.
            view = layoutInflater.inflate(resources.getXml(identifier), viewGroup, false);
        }

        PackageResources itemResources = activity.Q;
        ((TextView) view.findViewById(itemResources.resources.getIdentifier("license", "id", itemResources.packageName))).setText(((LicenseEntry) getItem(position)).name);
        return view;
    }

    public LicenseListAdapter(OssLicensesMenuActivity ossLicensesMenuActivity, Context context) {

        // The superclass receives the row layout id and text view id, and the backing list starts
        // empty.
        super(context,
                ossLicensesMenuActivity.Q.resources.getIdentifier("libraries_social_licenses_license", "layout", ossLicensesMenuActivity.Q.packageName),
                ossLicensesMenuActivity.Q.resources.getIdentifier("license", "id", ossLicensesMenuActivity.Q.packageName),
                new ArrayList());
        activity = ossLicensesMenuActivity;
    }
}
