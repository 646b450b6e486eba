package com.fendetra.ccia.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import app.callback.PasscodeActivity2;

import com.fendetra.ccia.R;

import toolbar.AppBarBinding;

/**
 * The guide pages that SignFendetraFragment (GUIDE_TYPE 0, certificates) and SignBioFragment
 * (1, biometric authentication; 2, PC connection) open. Written from its callers, on the model of
 * the android app's CertGuideActivity and FidoGuideActivity: a titled screen with one scrolling text.
 */
public final class GuideActivity extends PasscodeActivity2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccia_activity_guide);
        int type = getIntent().getIntExtra("GUIDE_TYPE", 0);
        String[] titles = getResources().getStringArray(R.array.ccia_guide_titles);
        String[] pages = getResources().getStringArray(R.array.ccia_guide_pages);
        if (type < 0 || type >= pages.length) {
            type = 0;
        }
        setSupportActionBar(AppBarBinding.bind(findViewById(R.id.ccia_app_bar)).toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(titles[type]);
        ((TextView) findViewById(R.id.ccia_guide_text)).setText(pages[type]);
        runIntegrityChecks();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }
}
