/*
 * Hosts the main screen: a drawer layout with a toolbar, a bottom navigation bar tied to a
 * NavController, and a side drawer whose entries open other activities. It answers the cloud
 * client's requests by launching the user-info and phone-proof screens through one result
 * launcher. The acceptor or transaction is handed over through those activities' static fields
 * rather than the intent. Once onCreate has bound every view, it runs the integrity checks: a
 * certificate check, a remote-config fetch and a copy of the bundled NPKI files into the data
 * directory. onDestroy clears the static ad lists and the CertStore singleton.
 */
package com.fendetra.ccia.ui.activity;

import common.AcknowledgeRunnable;
import common.ConfigListener;

import app.fido.log.Logger;
import app.fido.log.PreferenceStore;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.fendetra.ccia.R;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelLazy;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.fendetra.justoolkit;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.seltavel.cloud.AcknowledgeConditionsOfUseReason;
import com.seltavel.cloud.AcquiredUserInfo;
import com.seltavel.cloud.Client;
import com.seltavel.cloud.PhoneNumberProofMethod;
import com.seltavel.cloud.PhoneNumberProofTransaction;

import app.callback.ActionClickListener;
import app.callback.BackPressCallback;
import app.callback.MainActivityProvider;
import app.callback.MainDialogClickListener;
import app.callback.NavDestinationListener;
import app.callback.PasscodeActivity2;

import app.auth.AdBannerViewModel;
import app.auth.BaseViewModel;

import app.fido.util.AppUtils;

import app.crypto.CertStore;

import app.transport.ViewCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.function.BiConsumer;

import kotlin.jvm.internal.ArrayIteratorKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;

import kotlin.NoWhenBranchMatchedException;

import common.ActivityBinding;

import toolbar.AppBarBinding;

public final class MainActivity extends PasscodeActivity2 implements NavigationView.OnNavigationItemSelectedListener {
    public static final int NO_FLAG;
    /**
     * Set in onCreate only after every required view is found. The other methods read it without
     * checks, so they assume onCreate has completed.
     */
    public ActivityBinding binding;
    public NavController navController;
    /**
     * Created in onCreate and read again in onPostCreate, which throws an uninitialized-property
     * error if it was never set.
     */
    public ActionBarDrawerToggle drawerToggle;
    /**
     * Resolves BaseViewModel on the first getValue. runIntegrityChecks and onDestroy both go
     * through this lazy, so they share one instance.
     */
    public final ViewModelLazy viewModel;
    /**
     * Enabled when the toolbar opens the drawer, and disabled again in handleBackPress before back
     * is re-dispatched.
     */
    public final BackPressCallback backCallback;
    /**
     * One launcher serves both the user-info screen and the phone-proof screen, so ViewCallback 15
     * receives the results of both.
     */
    public final ActivityResultLauncher activityLauncher;

    static {
        NO_FLAG = 0;
    }

    /**
     * A duplicated-user-info reason makes the user confirm a dialog, whose listener then runs the
     * acknowledgement. Any other reason, including null, runs it at once. The same runnable, built
     * from agree and the reason, serves both paths.
     */
    @Override
    public final void acknowledgeConditionsOfUse(AcquiredUserInfo info, AcknowledgeConditionsOfUseReason reason, BiConsumer agree) {
        Intrinsics.checkNotNullParameter(agree, "agree");
        AcknowledgeRunnable acknowledgeRunnable = new AcknowledgeRunnable(this, agree, reason, 7);
        if (reason == AcknowledgeConditionsOfUseReason.duplicatedUserInfo) {
            showResourceDialog(this, 2131951817, 2131952088, new ActionClickListener(5, acknowledgeRunnable), this.getString(17039360), null, 100);
        } else {
            acknowledgeRunnable.run();
        }

    }

    /**
     * Marks the cloud as not connected before asking for user details, then opens
     * UserInfoActivity. The acceptor travels through that activity's static field, not through the
     * intent, and proceed clears it again when the screen ends without success.
     */
    @Override
    public final void acquireUserInfo(Client.UserInfoAcceptor acceptor) {
        Intrinsics.checkNotNullParameter(acceptor, "acceptor");
        PreferenceStore.putBoolean("CLOUD_CONNECTED", false);
        Intent intent = new Intent(this, UserInfoActivity.class);
        this.activityLauncher.launch(intent);
        UserInfoActivity.userInfoAcceptor = acceptor;
    }

    /**
     * Binds views by hand. missingId is moved to each required view before it is looked up, so a
     * failed lookup throws with that view's name. For example, a layout that has the app bar but
     * no bottom navigation fails with the name for 2131296359.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with this activity as lifecycle owner, so the dispatcher drops the callback
        // automatically when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, backCallback);

        String tag = logTag;
        Intrinsics.checkNotNullExpressionValue(tag, "<get-mTAG>(...)");
        AppUtils.logScreenView("Main", tag);
        AppUtils.logSelectItem("OS", "ANDROID", "OS");

        View view = this.getLayoutInflater().inflate(2131492903, null, false);
        int missingId = 2131296342;
        View appBar = view.findViewById(2131296342);
        if (appBar != null) {
            AppBarBinding appBarBinding = AppBarBinding.bind(appBar);
            missingId = 2131296359;
            BottomNavigationView bottomNav = view.findViewById(2131296359);
            if (bottomNav != null) {
                DrawerLayout rootLayout = (DrawerLayout) view;
                NavigationView navView = view.findViewById(2131296690);
                if (navView != null) {
                    binding = new ActivityBinding(rootLayout, appBarBinding, bottomNav, rootLayout, navView);
                    setContentView(rootLayout);
                    // After this the toolbar is the support action bar, which the two
                    // getSupportActionBar calls below return.
                    setSupportActionBar((MaterialToolbar) ((AppBarBinding) binding.appBar).toolbar);

                    ActionBar actionBar = getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.show();
                    }
                    ActionBar ab = getSupportActionBar();
                    if (ab != null) {
                        ab.setDisplayHomeAsUpEnabled(true);
                    }
                    MaterialToolbar toolbar = (MaterialToolbar) ((AppBarBinding) binding.appBar).toolbar;
                    DrawerLayout drawerLayout = (DrawerLayout) binding.drawerLayout;
                    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                    this.drawerToggle = toggle;
                    // Switch the toolbar icon from the drawer indicator to the home indicator.
                    toggle.setDrawerIndicatorEnabled(false);
                    ActionBarDrawerToggle currentToggle = this.drawerToggle;
                    if (currentToggle == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("toggle");
                        throw null;
                    }
                    // The toolbar's navigation icon opens the drawer the way the up button does.
                    currentToggle.setToolbarNavigationClickListener(v -> onSupportNavigateUp());
                    ((DrawerLayout) binding.drawerLayout).addDrawerListener(currentToggle);

                    ((NavigationView) binding.navView).setNavigationItemSelectedListener(this);

                    // Needs the nav host, which is already in the content view set above;
                    // findNavController throws if no controller is found for that id.
                    navController = Navigation.findNavController(this, 2131296692);
                    navController.addOnDestinationChangedListener(new NavDestinationListener(this));

                    BottomNavigationView bottomNavigationView = (BottomNavigationView) this.binding.bottomNav;
                    NavController controller = navController;
                    // Bottom tab selections drive the controller, and the controller's destination
                    // changes feed back into the bottom bar.
                    NavigationUI.setupWithNavController(bottomNavigationView, controller);

                    // Select the bottom tab requested by the launch URI.
                    Uri url = getIntent().getData();
                    // The whole URI string is compared, so only these exact bare words select a
                    // tab. Any other value, or no data at all, leaves the default tab selected.
                    String link = url != null ? url.toString() : null;
                    if (link != null) {
                        switch (link) {
                            case "sign_cloud":
                                ((BottomNavigationView) binding.bottomNav).setSelectedItemId(2131296697);
                                break;
                            case "sign_bio":
                                ((BottomNavigationView) binding.bottomNav).setSelectedItemId(2131296696);
                                break;
                            case "sign_fendetra":
                                ((BottomNavigationView) binding.bottomNav).setSelectedItemId(2131296698);
                                break;
                        }
                    }
                    // 48 masks the night-mode bits of uiMode and 32 is their night-on value, so
                    // the bottom bar loses its elevation only in night mode.
                    if ((this.getResources().getConfiguration().uiMode & 48) == 32) {
                        ((BottomNavigationView) this.binding.bottomNav).setElevation(0);
                    }
                    // Reached only when all three lookups succeeded; a missing view skips this and
                    // throws below.
                    runIntegrityChecks();
                    return;
                }
                missingId = 2131296690;
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    /**
     * The screen is told Mobile only for a Mobile transaction and Pc for anything else. After the
     * launch, the transaction is stored in the matching static field of PhoneAuthActivity, where
     * proceed can find it later.
     */
    @Override
    public final void onPhoneNumberProofTransactionStart(PhoneNumberProofTransaction transaction) {
        Intrinsics.checkNotNullParameter(transaction, "transaction");
        Intent intent = new Intent(this, PhoneAuthActivity.class);
        PhoneNumberProofMethod method = PhoneNumberProofMethod.Mobile;
        if (transaction.getProofMethod() == method) {
            intent.putExtra("AUTH_OPERATION", method);
        } else {
            intent.putExtra("AUTH_OPERATION", PhoneNumberProofMethod.Pc);
        }
        this.activityLauncher.launch(intent);
        PhoneNumberProofMethod proofMethod = transaction.getProofMethod();
        switch (proofMethod) {
            case Mobile:
                PhoneAuthActivity.mobileTransaction = transaction;
                break;
            case Pc:
                PhoneAuthActivity.pcTransaction = transaction;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onCreate must have run first, because it creates the toggle.
        ActionBarDrawerToggle toggle = this.drawerToggle;
        if (toggle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toggle");
            throw null;
        }

        // The arrow is set fully open or closed to match the start drawer's state after a
        // restore.
        toggle.syncState();
    }

    /**
     * Opens the drawer instead of navigating up; the toolbar listener routes here as well.
     * Enabling the back callback means the next back press goes to it before the default handling
     * that would finish the activity.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        DrawerLayout drawerLayout = (DrawerLayout) binding.drawerLayout;
        drawerLayout.open();
        backCallback.setEnabled(true);
        return true;
    }

    /**
     * Clears process-wide static state before the superclass teardown: the three ad caches, then
     * the CertStore singleton. The toolkit is reset before its reference is dropped, and the
     * instance, owner and listener are cleared only when a store exists.
     */
    @Override
    public final void onDestroy() {
        AdBannerViewModel.adBannerList = null;
        AdBannerViewModel.adPopupList = null;
        AdBannerViewModel.popUpAd = null;
        BaseViewModel viewModel = (BaseViewModel) this.viewModel.getValue();
        CertStore certStore = CertStore.getInstance();
        if (certStore != null) {
            justoolkit toolkit = certStore.toolkit;
            if (toolkit != null) {
                toolkit.reset();
                certStore.toolkit = null;
            }
            CertStore.instance = null;
            CertStore.owner = null;
            CertStore.listener = null;
        }
        super.onDestroy();
    }


    /**
     * The user-info or phone-proof screen that the cloud client asked for (through activityLauncher)
     * ended without RESULT_OK: the client's pending request is given up, the acceptor dropped and
     * a pending phone-number proof cancelled (its cancel throws IllegalStateException once the
     * proof is over; ViewCallback 15 logs that). Written from its caller.
     */
    public final void proceed() {
        UserInfoActivity.userInfoAcceptor = null;
        // Mobile is chosen when both fields are set. Both fields are cleared before cancel, so
        // neither keeps the transaction even if cancel throws.
        PhoneNumberProofTransaction transaction = PhoneAuthActivity.mobileTransaction != null ? PhoneAuthActivity.mobileTransaction : PhoneAuthActivity.pcTransaction;
        PhoneAuthActivity.mobileTransaction = null;
        PhoneAuthActivity.pcTransaction = null;
        if (transaction != null) {
            transaction.cancel();
        }
    }

    // The drawer's entries: each closes the drawer and opens its screen.
    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        ((DrawerLayout) binding.drawerLayout).close();
        int id = item.getItemId();
        if (id == R.id.nav_version) {
            startActivity(new Intent(this, VersionActivity.class));
        } else if (id == R.id.nav_customer) {
            startActivity(new Intent(this, CustomerActivity.class));
        }
        // Returning false leaves the tapped entry unhighlighted, since NavigationView marks an
        // item selected only when the listener returns true.
        return false;
    }

    /**
     * If the drawer is open, the press only closes it. Otherwise the callback is disabled before
     * back is re-dispatched, so the dispatcher skips it and reaches the next handler. If it stayed
     * enabled, the dispatch would come straight back to this callback.
     */
    public final void handleBackPress() {
        ActivityBinding activityBinding = binding;
        NavigationView navigationView = (NavigationView) activityBinding.navView;
        if (((DrawerLayout) binding.drawerLayout).isDrawerOpen(navigationView)) {
            ((DrawerLayout) binding.drawerLayout).close();
        } else {
            backCallback.setEnabled(false);
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    /**
     * A failed certificate check shows a dialog and returns, so the superclass checks, the config
     * fetch and the asset copy are all skipped. Otherwise the remote config is fetched and
     * activated asynchronously, with ConfigListener taking the result through an activity-scoped
     * listener. The NPKI copy then runs synchronously on the calling thread.
     */
    @Override
    public final void runIntegrityChecks() {
        try {
            if (!((BaseViewModel) this.viewModel.getValue()).verifyCertificate(this, false)) {
                showResourceDialog(this, 2131951644, 2131952085, new MainDialogClickListener(this, 0), null, null, 116);
                return;
            }
            super.runIntegrityChecks();

            FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            Intrinsics.checkNotNullExpressionValue(firebaseRemoteConfig, "getInstance()");
            FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
            // Remote config is fetched at most once per 3600 s (one hour).
            settingsBuilder.setMinimumFetchIntervalInSeconds(3600L);
            FirebaseRemoteConfigSettings settings = settingsBuilder.build();
            firebaseRemoteConfig.setConfigSettingsAsync(settings);
            ConfigListener configListener = new ConfigListener(12, this, firebaseRemoteConfig);
            firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, configListener);

            // Copying happens only if the data directory exists and is writable; otherwise it is
            // skipped silently.
            String dataDirPath = AppUtils.getDataDir(this);
            BaseViewModel model = (BaseViewModel) this.viewModel.getValue();

            // Copy the bundled NPKI certificate folders from assets, skipping "user" entries and existing files.
            File dir = new File(dataDirPath);
            if (dir.exists() && dir.canWrite()) {
                File npkiDir = new File(dir, "NPKI");
                if (!npkiDir.exists()) {
                    npkiDir.mkdir();
                }

                AssetManager assets = this.getAssets();
                String[] folderNames = assets.list("NPKI");
                if (folderNames != null && folderNames.length != 0) {
                    Iterator folderIterator = ArrayIteratorKt.iterator(folderNames);
                    while (folderIterator.hasNext()) {
                        String folderName = (String) folderIterator.next();
                        File folder = new File(npkiDir, folderName);
                        if (!folder.exists()) {
                            folder.mkdir();
                        }

                        String[] fileNames = assets.list("NPKI/" + folderName);
                        // An empty asset folder is skipped, and the folders listed after it are
                        // still copied.
                        if (fileNames == null || fileNames.length == 0) {
                            continue;
                        }
                        Iterator fileIterator = ArrayIteratorKt.iterator(fileNames);
                        while (fileIterator.hasNext()) {
                            String fileName = (String) fileIterator.next();
                            File fp = new File(folder, fileName);
                            // The name test ignores case, so "User" and "USER" are skipped too. A
                            // file already present is never overwritten, so changed assets do not
                            // replace earlier copies.
                            if (StringsKt.equals(fileName, "user", true) || fp.exists()) {
                                continue;
                            }

                            try (InputStream input = assets.open("NPKI/" + folderName + "/" + fileName);
                                 FileOutputStream fout = new FileOutputStream(fp)) {
                                Intrinsics.checkNotNullExpressionValue(input, "open(...)");
                                // Copied in 1024-byte chunks. A 2500-byte file is written as 1024,
                                // 1024 and 452 bytes, after which read returns -1.
                                byte[] buffer = new byte[1024];

                                int bytesRead;
                                while ((bytesRead = input.read(buffer)) != -1) {
                                    fout.write(buffer, 0, bytesRead);
                                }

                                input.close();
                                fout.flush();
                                fout.close();
                            } catch (Exception e) {
                                // Deleting the partial file makes the exists test fail on the next
                                // run, so that run copies the file again. The loop then moves on
                                // to the next file.
                                fp.delete();
                                String message = e.toString();
                                Logger.log(model.simpleName, message);
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Throwable error) {
            // Any Throwable, including the checked IOException from the asset calls, is rethrown
            // unchanged without a throws clause.
            throw sneakyThrow(error);
        }
    }

    /**
     * The cast to T is erased, so the original throwable is thrown as it is and this method never
     * returns. The RuntimeException return type only lets callers write throw sneakyThrow(e).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    /**
     * Runs before onCreate. registerForActivityResult must be called before the activity is
     * started, and ViewModelLazy defers creating the view model until first use.
     */
    public MainActivity() {
        super();
        MainActivityProvider ownerProducer = new MainActivityProvider(this, 0);
        // The store producer comes first; creation extras need lifecycle 2.5, and the class path
        // has 2.3.1.
        this.viewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(BaseViewModel.class), ownerProducer, new MainActivityProvider(this, 1));
        this.backCallback = new BackPressCallback(this, 1);
        this.activityLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ViewCallback(15, this));
    }
}
