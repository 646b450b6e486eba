/*
 * Receives the clicked card view together with the stored certificate entry it shows.
 */
package app.list;

import android.view.View;

import app.crypto.DataEntry;

public interface CertificateClickListener {
    void onCertificateClick(View view, DataEntry dataEntry);
}
