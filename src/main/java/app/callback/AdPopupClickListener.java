/*
 * Handles a tap on the advertisement popup shown by CertMoveActivity: it opens the ad's link,
 * closes the dialog and the activity, then logs the selection. The activity, ad and dialog are
 * fixed at construction, so one listener serves one popup.
 */
package app.callback;

import android.view.View;

import com.fendetra.ccia.model.data.PopUpAdInfo;
import com.fendetra.ccia.ui.activity.CertMoveActivity;

import app.fido.util.AppUtils;

public final class AdPopupClickListener implements View.OnClickListener {
    public final CertMoveActivity activity;
    public final PopUpAdInfo adInfo;
    public final androidx.appcompat.app.AlertDialog dialog;

    public AdPopupClickListener(CertMoveActivity certMoveActivity, PopUpAdInfo popUpAdInfo, androidx.appcompat.app.AlertDialog alertDialog) {
        this.activity = certMoveActivity;
        this.adInfo = popUpAdInfo;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        int i2 = CertMoveActivity.moveRequestCode;
        CertMoveActivity certMoveActivity = this.activity;
        PopUpAdInfo popUpAdInfo = this.adInfo;
        androidx.appcompat.app.AlertDialog alertDialog = this.dialog;
        // The link opens while the activity is still running, before dismiss and finish; the log
        // call comes last and records the version as text.
        AppUtils.openUrl(certMoveActivity, popUpAdInfo.getLinkUrl());
        alertDialog.dismiss();
        certMoveActivity.finish();
        AppUtils.logSelectItem(String.valueOf(popUpAdInfo.getVersion()), popUpAdInfo.getLinkUrl(), "AD_POPUP");
    }
}
