package app.messaging.token;

import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CallbackAdapter;
import app.auth.CertificateViewModel;
import app.callback.CloudCertCallback;
import app.callback.ConfirmCallback;
import app.callback.ErrorCallback;
import app.callback.ExportCallback;
import app.callback.PasscodeActivity2;
import app.callback.SuccessCallback;
import app.content.ContentInfoImpl;
import app.delegate.PanelState;
import app.delegate.WindowDelegate;
import app.errors.UnexpectedCaseError;
import app.fido.binding.Dispatcher;
import app.fido.util.AppUtils;
import app.fido.util.ButtonPanelBinding;
import app.fragment.FragmentCoordinator;
import app.fragment.HostFragment;
import app.fragment.LaunchedFragmentInfo;
import app.handler.HandlerCallback;
import app.inject.InstanceProvider;
import kotlin.jvm.internal.Intrinsics;
import app.licenses.LicenseRecord;
import app.list.ItemClickListener;
import app.measurement.MeasurementService;
import app.measurement.VerifyResultCoroutine;
import app.menu.MenuBuilder;
import app.menu.MenuCallback;
import model.CloudCertOperation;
import app.recycler.BoundsCallback;
import app.recycler.DefaultAnimator;
import app.recycler.ListLayoutManager;
import app.recycler.ListLayoutParams;
import app.recycler.ListViewHolder;
import app.reflect.TypeProvider;
import app.registration.ByteUtils;
import app.result.ActivityResultCallback;
import app.result.ActivityResultData;
import app.runnable.PostedTask;
import app.stream.ObserverWrapper;
import app.stream.StreamObserver;
import app.stream.StreamSource;
import app.tasks.Task;
import app.tasks.TransportBackend;
import app.ui.binding.BannerBinding;
import app.ui.binding.PasswordIdBinding;
import app.view.InsetsHolder;
import app.view.ItemInfo;
import app.view.OnApplyWindowInsetsListener;
import app.view.ViewCompat2;
import app.widget.MenuHolder;

import com.fendetra.ccia.ui.activity.CloudCertListActivity;
import com.fendetra.ccia.ui.activity.PasswordActivity;
import com.fendetra.ccia.ui.activity.VersionActivity;
import com.google.android.gms.internal.measurement.D1_2;
import com.google.android.gms.oss.licenses.OssLicensesActivity;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.seltavel.cloud.Client;
import com.seltavel.cloud.CloudActionConsumer;
import com.seltavel.cloud.ErrorHandlingConsumer;
import com.seltavel.cloud.PinEntryConsumer;
import com.seltavel.cloud.models.CertificateInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * One object serves many callback interfaces. Each method casts target to the type it needs, so a
 * method must only be called on an instance whose target has that type, or the cast throws
 * ClassCastException.
 */
/**
 * The library kinds that the decompiler merged into ToolbarHolder (Firebase IID preferences and
 * measurement, AppCompat menus, RecyclerView bounds and animations, AppBarLayout insets, the
 * fragment result launcher, Dagger providers), kept apart from the app's kinds. Nothing in the
 * app constructs these kinds; it stays out of the build, as its libraries are not served here or
 * are used as the real AndroidX classes.
 */
public final class ToolbarHolderLibrary implements InstanceProvider, TransportBackend, StreamSource, ItemClickListener, TypeProvider, ActivityResultCallback, MenuCallback, MenuHolder, VerifyResultCoroutine, OnApplyWindowInsetsListener, BoundsCallback {

    public static ToolbarHolder instance;

    // Selects which of the implemented behaviours this instance provides
    public final int kind;
    public final Object target;

    public ToolbarHolderLibrary() {
        kind = 6;
        this.target = new Object();
        new Handler(Looper.getMainLooper(), new HandlerCallback(1, this));
    }

    /**
     * This constructor sets kind 0, and target is the appid SharedPreferences.
     */
    public ToolbarHolderLibrary(Context context) {
        kind = 0;
        this.target = context.getSharedPreferences("com.google.android.gms.appid", 0);
        // Android never backs up the no-backup directory, so a restored install has its
        // preferences back but lacks this marker file.
        File file = new File(context.getNoBackupFilesDir(), "com.google.android.gms.appid-no-backup");
        if (!file.exists()) {
            try {
                // A newly created marker file means existing preferences came from a restore
                if (file.createNewFile()) {
                    // On a fresh install the preferences are still empty, so nothing is cleared.
                    // Only non-empty preferences found when the marker is first created are wiped.
                    boolean empty;
                    synchronized (this) {
                        empty = ((SharedPreferences) this.target).getAll().isEmpty();
                    }
                    if (!empty) {
                        Log.i("FirebaseMessaging", "App restored, clearing state");
                        // commit() writes synchronously, so the cleared state is on disk before
                        // the constructor returns.
                        synchronized (this) {
                            ((SharedPreferences) this.target).edit().clear().commit();
                        }
                    }
                }
            } catch (IOException e) {
                // If the marker cannot be created, the failure is only logged at debug level and
                // the preferences are left as they are.
                if (Log.isLoggable("FirebaseMessaging", 3)) {
                    Log.d("FirebaseMessaging", "Error creating file in no backup dir: " + e.getMessage());
                }
            }
        }
    }

    public ToolbarHolderLibrary(Uri uri, ClipDescription clipDescription, Uri uri2) {
        kind = 8;
        // From API 25 the platform-backed content info is used. Older releases get the
        // ButtonPanelBinding form.
        if (Build.VERSION.SDK_INT >= 25) {
            this.target = new ContentInfoImpl(uri, clipDescription, uri2);
        } else {
            this.target = new ButtonPanelBinding(uri, clipDescription, uri2, 14);
        }
    }

    /**
     * Only the Dispatcher is kept as target. get() reads its context.
     */
    public ToolbarHolderLibrary(ConstraintLayout mToolbarBinding, Dispatcher mActionBinding) {
        this.kind = 11;
        this.target = mActionBinding;
    }

    /**
     * The collection is built as non-hierarchical, with the given row and column counts and
     * selection mode.
     */
    public static ToolbarHolder collectionInfo(int rowCount, int columnCount, int selectionMode) {
        return new ToolbarHolder(5, AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, false, selectionMode));
    }

    @Override
    public void onResult(String str, int status, IOException exception, byte[] body, Map headers) {
        ((MeasurementService) this.target).handleResult(str, status, exception, body, headers);
    }

    @Override
    public void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
    }

    /**
     * A closed submenu is mapped to its root menu's panel. A null panels array counts as empty,
     * and if no panel holds the menu nothing happens.
     */
    @Override
    public void onCloseMenu(MenuBuilder menu, boolean closeAll) {
        WindowDelegate delegate = (WindowDelegate) this.target;
        MenuBuilder rootMenu = menu.getRootMenu();
        boolean isSubMenu = rootMenu != menu;
        if (isSubMenu) {
            menu = rootMenu;
        }
        PanelState[] panels = delegate.panels;
        int length = panels != null ? panels.length : 0;
        int index = 0;
        PanelState panel;
        while (true) {
            if (index >= length) {
                panel = null;
                break;
            }
            panel = panels[index];
            if (panel != null && panel.menu == menu) {
                break;
            }
            index++;
        }
        if (panel != null) {
            // The root menu closes with the caller's closeAll. A submenu first reports the close
            // against the root menu, then always closes the panel fully.
            if (!isSubMenu) {
                delegate.closePanel(panel, closeAll);
            } else {
                delegate.callOnPanelClosed(panel.featureId, panel, rootMenu);
                delegate.closePanel(panel, true);
            }
        }
    }

    @Override
    public Type getType() {
        return (Type) this.target;
    }

    /**
     * Kind 4 only releases a latch. Every other kind treats target as OssLicensesActivity.
     */
    @Override
    public void onComplete(Task task) {
        switch (this.kind) {
            case 4:
                ((CountDownLatch) this.target).countDown();
                break;
            default:
                OssLicensesActivity ossLicensesActivity = (OssLicensesActivity) this.target;
                // A destroyed or finishing activity is left untouched.
                if (!ossLicensesActivity.isDestroyed() && !ossLicensesActivity.isFinishing()) {
                    String packageName = ossLicensesActivity.getPackageName();
                    if (ossLicensesActivity.T.l()) {
                        packageName = (String) ossLicensesActivity.T.j();
                    }
                    ossLicensesActivity.V = BannerBinding.forPackage(ossLicensesActivity, packageName);
                    // The layout and view ids are resolved by name in the resources of the chosen
                    // package, which is T's value when present and otherwise this app's package.
                    ossLicensesActivity.setContentView(ossLicensesActivity.getLayoutInflater().inflate(ossLicensesActivity.V.resources.getXml(ossLicensesActivity.V.resources.getIdentifier("libraries_social_licenses_license_activity", "layout", ossLicensesActivity.V.packageName)), (ViewGroup) null, false));
                    ossLicensesActivity.P = (ScrollView) ossLicensesActivity.findViewById(ossLicensesActivity.V.resources.getIdentifier("license_activity_scrollview", "id", ossLicensesActivity.V.packageName));
                    ossLicensesActivity.Q = (TextView) ossLicensesActivity.findViewById(ossLicensesActivity.V.resources.getIdentifier("license_activity_textview", "id", ossLicensesActivity.V.packageName));
                    if (ossLicensesActivity.S.l()) {
                        ossLicensesActivity.O = (String) ossLicensesActivity.S.j();
                    }
                    // License text is read only when O is still null or empty. An empty path reads
                    // the app's raw resource. A file path that is missing, or that gives null or
                    // empty text, throws RuntimeException.
                    if (ossLicensesActivity.O == null || ossLicensesActivity.O.isEmpty()) {
                        LicenseRecord license = ossLicensesActivity.N;
                        long offset = license.offset;
                        String path = license.path;
                        String text;
                        if (path.isEmpty()) {
                            Resources resources = ossLicensesActivity.getApplicationContext().getResources();
                            text = D1_2.f0(resources.openRawResource(resources.getIdentifier("third_party_licenses", "raw", resources.getResourcePackageName(2131886083))), offset, license.length);
                        } else {
                            try {
                                text = D1_2.f0(new BufferedInputStream(new FileInputStream(path)), offset, license.length);
                                if (text == null || text.isEmpty()) {
                                    throw new RuntimeException(path + " does not contain res/raw/third_party_licenses");
                                }
                            } catch (FileNotFoundException e) {
                                throw new RuntimeException(path + " does not contain res/raw/third_party_licenses");
                            }
                        }
                        ossLicensesActivity.O = text;
                    }
                    // If no text was found, O falls back to a fixed string resource so setText
                    // never receives null.
                    if (ossLicensesActivity.O == null) {
                        ossLicensesActivity.O = ossLicensesActivity.getString(2131951720);
                    }
                    ossLicensesActivity.Q.setText(ossLicensesActivity.O);
                    // When R is non-zero, a task is posted to the scroll view, so it runs on a
                    // later main-thread pass after setText.
                    if (ossLicensesActivity.R != 0) {
                        ossLicensesActivity.P.post(new PostedTask(27, this));
                        break;
                    }
                }
                break;
        }
    }

    @Override
    public View getChildAt(int index) {
        return ((ListLayoutManager) this.target).getChildAt(index);
    }

    /**
     * Only the root menu notifies the window callback. That needs an action bar, a callback and an
     * activity that is not destroyed. The method always returns true.
     */
    @Override
    public boolean onOpenSubMenu(MenuBuilder menu) {
        Window.Callback callback;
        if (menu == menu.getRootMenu()) {
            WindowDelegate delegate = (WindowDelegate) this.target;
            if (delegate.hasActionBar && (callback = delegate.window.getCallback()) != null && !delegate.destroyed) {
                callback.onMenuOpened(108, menu);
            }
        }
        return true;
    }

    /**
     * A null package name throws instead of being returned, as the message states.
     */
    @Override
    public Object get() {
        String packageName = ((Context) ((Dispatcher) this.target).context).getPackageName();
        if (packageName == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return packageName;
    }

    /**
     * For example, a width of 1080 with 32 right padding gives an end of 1048.
     */
    @Override
    public int getParentEnd() {
        ListLayoutManager layoutManager = (ListLayoutManager) this.target;
        return layoutManager.width - layoutManager.getPaddingRight();
    }

    @Override
    public int getParentStart() {
        return ((ListLayoutManager) this.target).getPaddingLeft();
    }

    /**
     * The end includes the decoration inset and the margin. For example, right 500 plus inset 8
     * plus margin 16 gives 524.
     */
    @Override
    public int getChildEnd(View view) {
        ListLayoutParams layoutParams = (ListLayoutParams) view.getLayoutParams();
        ListLayoutManager layoutManager = (ListLayoutManager) this.target;
        Rect rect = ((ListLayoutParams) view.getLayoutParams()).decorInsets;
        layoutManager.getClass();
        return view.getRight() + rect.right + layoutParams.rightMargin;
    }

    /**
     * Results are paired with launches in FIFO order through pollFirst. If the queue is empty, or
     * the fragment can no longer be found, the result is logged and dropped.
     */
    @Override
    public void onActivityResult(Object obj) {
        ActivityResultData result = (ActivityResultData) obj;
        FragmentCoordinator coordinator = (FragmentCoordinator) this.target;
        LaunchedFragmentInfo launched = (LaunchedFragmentInfo) coordinator.launchedFragments.pollFirst();
        if (launched == null) {
            Log.w("FragmentManager", "No IntentSenders were started for " + this);
            return;
        }
        String who = launched.who;
        HostFragment fragment = coordinator.store.findFragmentByWho(who);
        if (fragment == null) {
            Log.w("FragmentManager", "Intent Sender result delivered for unknown Fragment " + who);
            return;
        }
        fragment.onActivityResult(launched.requestCode, result.resultCode, result.data);
    }

    /**
     * The start subtracts the decoration inset and the margin. For example, left 100 minus inset 8
     * minus margin 16 gives 76.
     */
    @Override
    public int getChildStart(View view) {
        ListLayoutParams layoutParams = (ListLayoutParams) view.getLayoutParams();
        ListLayoutManager layoutManager = (ListLayoutManager) this.target;
        Rect rect = ((ListLayoutParams) view.getLayoutParams()).decorInsets;
        layoutManager.getClass();
        return view.getLeft() - rect.left - layoutParams.leftMargin;
    }

    /**
     * The holder stays non-recyclable while it animates. A null preInfo, or an unchanged position,
     * fades the item in from alpha 0 as a pending addition.
     */
    public void processAppeared(ListViewHolder holder, ItemInfo preInfo, ItemInfo postInfo) {
        RecyclerView recyclerView = (RecyclerView) this.target;
        recyclerView.getClass();
        holder.setIsRecyclable(false);
        DefaultAnimator animator = (DefaultAnimator) recyclerView.a0;
        boolean z = false;
        if (preInfo != null) {
            animator.getClass();
            int i = preInfo.left;
            int i2 = postInfo.left;
            // A changed position is animated as a move instead. W() runs only when the animator
            // accepted it.
            if (i != i2 || preInfo.top != postInfo.top) {
                z = animator.animateMove(holder, i, preInfo.top, i2, postInfo.top);
                if (z) {
                    recyclerView.W();
                    return;
                }
                return;
            }
        }
        animator.resetAnimation(holder);
        holder.itemView.setAlpha(0.0f);
        animator.pendingAdditions.add(holder);
        z = true;
        if (z) {
            recyclerView.W();
        }
    }

    /**
     * Insets are kept only when the bar fits system windows. Layout is requested only when they
     * change. The bar draws only when H is set and the top inset is positive.
     */
    @Override
    public InsetsHolder onApplyWindowInsets(View view, InsetsHolder windowInsets) {
        AppBarLayout appBarLayout = (AppBarLayout) this.target;
        appBarLayout.getClass();
        WeakHashMap weakHashMap = ViewCompat2.viewMap;
        InsetsHolder insets = appBarLayout.getFitsSystemWindows() ? windowInsets : null;
        if (!Objects.equals(appBarLayout.g, insets)) {
            appBarLayout.g = insets;
            appBarLayout.setWillNotDraw(!(appBarLayout.H != null && appBarLayout.getTopInset() > 0));
            appBarLayout.requestLayout();
        }
        // The incoming insets are returned unchanged to the caller.
        return windowInsets;
    }

    /**
     * The holder is unscrapped first so it is not handed out again while it animates.
     */
    public void processDisappeared(ListViewHolder holder, ItemInfo preInfo, ItemInfo postInfo) {
        RecyclerView recyclerView = (RecyclerView) this.target;
        recyclerView.c.unscrapView(holder);
        recyclerView.h(holder);
        holder.setIsRecyclable(false);
        DefaultAnimator animator = (DefaultAnimator) recyclerView.a0;
        animator.getClass();
        int i = preInfo.left;
        int i2 = preInfo.top;
        View view = holder.itemView;
        // A null postInfo means the view's current position is used as the target.
        int left = postInfo == null ? view.getLeft() : postInfo.left;
        int top = postInfo == null ? view.getTop() : postInfo.top;
        boolean z = false;
        // An invalid holder, or one that has not moved, is queued for removal. Otherwise it is
        // laid out at its new position and then animated there.
        if (holder.isInvalid() || (i == left && i2 == top)) {
            animator.resetAnimation(holder);
            animator.pendingRemovals.add(holder);
            z = true;
        } else {
            view.layout(left, top, view.getWidth() + left, view.getHeight() + top);
            z = animator.animateMove(holder, i, i2, left, top);
        }
        if (z) {
            recyclerView.W();
        }
    }

    /**
     * The observer gets its cancel hook before the wrapper is returned.
     */
    @Override
    public Object subscribe(StreamObserver observer) {
        ObserverWrapper wrapper = new ObserverWrapper(observer);
        observer.setCancellable(new ActivityHolder(10, wrapper));
        return wrapper;
    }
}
