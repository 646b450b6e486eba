package app.ui;

import widget.EditTextWrapper;

import app.messaging.token.ActivityBinding;

import construct.ConstructionError;

import navigation.ServiceCallbacks;

import common.BaseFragment;

import viewcompat.ViewCompat2;
import viewcompat.InsetsBuilderLegacy;
import viewcompat.InsetsBuilderApi29;
import viewcompat.InsetsBuilderApi30;
import viewcompat.InsetsBuilderImpl;
import viewcompat.InsetsHolder;
import viewcompat.OnApplyWindowInsetsListener;
import viewcompat.RootInsets;
import viewcompat.ViewInsetsApi;

import accessibility.CertMoveFragment;

import http.ApiCall;
import http.CallFuture;
import http.MethodTag;
import http.Response;
import http.ResponseCallback;

import client.FailureListener;
import client.ProgressCallbacks;
import client.ServiceClient;

import connection.ConnectionStatus;

import textinput.ListItemClickListener;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import app.transport.ViewCallback;
import app.fido.binding.Dispatcher;
import app.ui.binding.BannerBinding;
import app.ui.binding.PasswordIdBinding;
import app.fido.util.AppUtils;
import app.registration.ByteUtils;
import app.menu.DelayedAction;
import ossLicenses.LicenseListAdapter;
import files.FileHelper;

import com.fendetra.ccia.ui.activity.CustomerActivity;
import com.fendetra.ccia.ui.activity.PasswordChangeActivity;
import com.google.android.gms.internal.measurement.Z1_2;
import com.google.android.gms.internal.measurement.u1_2;
import com.google.android.gms.internal.measurement.x1_2;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import fragment.FragmentHost;
import fragment.MenuProviderEntry;

import app.list.ItemClickListener;

import delegate.AppDelegate;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.menu.SubMenuHolder;
import app.menu.MenuCallback;
import app.menu.MenuBuilder;
import app.menu.PresenterCallback;

import actionbar.ActionPresenter;
import actionbar.MenuPresenter;
import actionbar.ViewUtilsApi29;
import actionbar.ViewUtilsCompat;

import app.measurement.MeasurementService;
import app.measurement.EventLogger;
import app.measurement.ConsentSettings;
import app.measurement.ConsentManager;

import nav.ActivityDestination;
import nav.Destination;
import nav.DestinationGraph;
import nav.NavigationController;
import nav.NavigationOptions;

import app.internal.Intrinsics;

import tasks.Task;
import tasks.TransportBackend;

import graphics.InsetValues;

import timing.TimedCache;

import errors.HttpError;

import keypad.SpecialButtonListener;

import click.ViewClickListener;

import reflection.ReflectionHelper;

import resources.Base64Util;

import result.Failure;
import result.NullResultException;

import strings.StringBuilders;

import async.PendingResult;

/**
 * One class serves many listener roles. The kind field selects the behaviour, and each method
 * casts value to the type its role expects. A kind paired with a value of another type fails with
 * ClassCastException on the first call.
 */
/**
 * The library kinds that the decompiler merged into ActivityFidoBinding (Play Services connection
 * and licence screens, AppCompat menus and drawer arrows, Material bottom navigation, Firebase
 * measurement, Retrofit call adapters, Gson constructors, AppCompat insets), kept apart from the
 * app's kinds. Nothing in the app constructs these kinds; it stays out of the build, as its
 * libraries are not served here or are used as the real classes.
 */
public final class ActivityFidoBindingLibrary implements SpecialButtonListener, CertMoveFragment, MenuCallback, BaseFragment, ResponseCallback, ProgressCallbacks, ItemClickListener, ViewClickListener, OnApplyWindowInsetsListener, MenuPresenter, PresenterCallback, TransportBackend {

    /**
     * Volatile, so a reference written on one thread is seen by readers on other threads.
     */
    public static volatile ActivityFidoBinding instance;

    public final int kind;

    public Object value;

    /**
     * Builds a kind 9 binding whose value is the platform CollectionItemInfo. The null passed to
     * the constructor is replaced right away.
     */
    public static ActivityFidoBinding obtainCollectionItem(int rowIndex, int rowSpan, int columnIndex, int columnSpan, boolean heading, boolean selected) {
        AccessibilityNodeInfo.CollectionItemInfo collectionItemInfo = AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex, columnSpan, heading, selected);
        ActivityFidoBinding binding = new ActivityFidoBinding(9, null);
        binding.value = collectionItemInfo;
        return binding;
    }

    private final void ignoreMenu(MenuBuilder menuBuilder) {
    }

    @Override
    public final void onSelected(ConnectionStatus status) {
        // Only status code 0 counts as success. A success reconnects with the client's own scopes.
        // A failure with no listener registered is dropped.
        boolean isSuccess = status.code == 0;
        Object obj = this.value;
        if (isSuccess) {
            ServiceClient serviceClient = (ServiceClient) obj;
            serviceClient.connect(null, serviceClient.scopes());
            return;
        }
        ServiceClient serviceClient2 = (ServiceClient) obj;
        FailureListener failureListener = serviceClient2.failureListener;
        if (failureListener != null) {
            failureListener.onFailed(status);
        }
    }

    @Override
    public final void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
    }

    @Override
    public final void onMenuModeChange(MenuBuilder menuBuilder, boolean allMenusAreClosing) {
        // A closing submenu closes its whole root menu first, so the callback is told only after
        // the tree is closed.
        if (menuBuilder instanceof SubMenuHolder) {
            ((SubMenuHolder) menuBuilder).parentMenu.getRoot().close(false);
        }
        PresenterCallback callback = ((ActionPresenter) this.value).callback;
        if (callback != null) {
            callback.onMenuModeChange(menuBuilder, allMenusAreClosing);
        }
    }

    public final void flushPending() {
        ((FragmentHost) this.value).manager.executePending();
    }

    @Override
    public final void setupLicensesView(Task task) {
        String packageName;
        OssLicensesMenuActivity ossLicensesMenuActivity = (OssLicensesMenuActivity) this.value;
        packageName = ossLicensesMenuActivity.getPackageName();
        // Returns before any view work when the activity is destroyed or finishing.
        if (ossLicensesMenuActivity.isDestroyed() || ossLicensesMenuActivity.isFinishing()) {
            return;
        }
        // If the task failed, the activity's own package name is used instead. The layout and the
        // list id are then looked up by name in that package, so both names must exist there.
        ossLicensesMenuActivity.Q = BannerBinding.loadResources(ossLicensesMenuActivity, task.isSuccessful() ? (String) task.getResult() : packageName);
        ossLicensesMenuActivity.setContentView(ossLicensesMenuActivity.getLayoutInflater().inflate(ossLicensesMenuActivity.Q.resources.getXml(ossLicensesMenuActivity.Q.resources.getIdentifier("libraries_social_licenses_license_menu_activity", "layout", ossLicensesMenuActivity.Q.packageName)), (ViewGroup) null, false));
        ossLicensesMenuActivity.N = (ListView) ossLicensesMenuActivity.findViewById(ossLicensesMenuActivity.Q.resources.getIdentifier("license_list", "id", ossLicensesMenuActivity.Q.packageName));
        LicenseListAdapter licenseListAdapter = new LicenseListAdapter(ossLicensesMenuActivity, ossLicensesMenuActivity);
        ossLicensesMenuActivity.O = licenseListAdapter;
        ossLicensesMenuActivity.N.setAdapter(licenseListAdapter);
        // Item clicks go to a kind 2 list listener that holds this binding.
        ossLicensesMenuActivity.N.setOnItemClickListener(new ListItemClickListener(2, this));
    }

    @Override
    public final boolean onSubMenuSelected(MenuBuilder menuBuilder) {
        MenuBuilder ownMenu;
        ActionPresenter actionPresenter = (ActionPresenter) this.value;
        ownMenu = actionPresenter.menu;
        // The presenter's own top-level menu is never handled as a submenu. Any other menu is cast
        // to SubMenuHolder.
        if (menuBuilder == ownMenu) {
            return false;
        }
        // The opened submenu id is stored even when no callback is set.
        actionPresenter.openSubMenuId = ((SubMenuHolder) menuBuilder).item.itemId;
        PresenterCallback callback = actionPresenter.callback;
        if (callback != null) {
            return callback.onSubMenuSelected(menuBuilder);
        }
        return false;
    }

    @Override
    public final boolean onArrowClicked(View view) {
        switch (this.kind) {
            case 4:
                ViewPager2 viewPager2 = (ViewPager2) view;
                // The next index comes from the clicked pager, with no upper-bound check here, so
                // item 2 gives 3. True is returned whether or not the target pager moves.
                int nextItem = viewPager2.getCurrentItem() + 1;
                ViewPager2 targetPager = (ViewPager2) ((ActivityBinding) this.value).pager;
                if (targetPager.E) {
                    targetPager.b(nextItem);
                }
                return true;
            default:
                // The drawer path returns true only when the drawer call below runs.
                boolean isDrawer = DrawerLayout.o(view);
                DrawerLayout drawerLayout = (DrawerLayout) this.value;
                if (isDrawer && drawerLayout.j(view) != 2) {
                    drawerLayout.c(view, true);
                    return true;
                }
                drawerLayout.getClass();
                return false;
        }
    }

    @Override
    public final boolean onNavItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
        switch (this.kind) {
            case 5: {
                ServiceCallbacks listener = ((BottomNavigationView) this.value).e;
                boolean handled = false;
                if (listener != null) {
                    NavigationController controller = (NavigationController) ((ViewCallback) listener).target;
                    Intrinsics.checkNotNullParameter(controller, "$navController");
                    Intrinsics.checkNotNullParameter(menuItem, "item");
                    Destination destination = controller.currentDestination();
                    Intrinsics.checkNotNull(destination);
                    DestinationGraph graph = destination.parent;
                    Intrinsics.checkNotNull(graph);
                    int enterAnim;
                    int exitAnim;
                    int popEnterAnim;
                    int popExitAnim;
                    // Activity destinations use animator resources, the others use animation resources
                    if (graph.findNode(menuItem.getItemId(), graph, false, null) instanceof ActivityDestination) {
                        enterAnim = 2130772012;
                        exitAnim = 2130772013;
                        popEnterAnim = 2130772014;
                        popExitAnim = 2130772015;
                    } else {
                        enterAnim = 2130837538;
                        exitAnim = 2130837539;
                        popEnterAnim = 2130837540;
                        popExitAnim = 2130837541;
                    }
                    int popUpTo;
                    boolean saveState;
                    // An item whose order has neither bit of 0x30000 set pops back with state
                    // saved. Otherwise popUpTo is -1 and no state is saved. Order 0 takes the
                    // first path and order 0x10000 the second.
                    if ((menuItem.getOrder() & 0x30000) == 0) {
                        int graphSequence = DestinationGraph.sequence;
                        popUpTo = u1_2.q(controller.graph()).h;
                        saveState = true;
                    } else {
                        popUpTo = -1;
                        saveState = false;
                    }
                    NavigationOptions options = new NavigationOptions(true, true, popUpTo, false, saveState, enterAnim, exitAnim, popEnterAnim, popExitAnim);
                    // An id that cannot be reached from the current destination makes navigate
                    // throw IllegalArgumentException. That exception is logged, not propagated.
                    try {
                        controller.navigate(menuItem.getItemId(), options);
                        Destination current = controller.currentDestination();
                        if (current != null && x1_2.t(menuItem.getItemId(), current)) {
                            return handled;
                        }
                    } catch (IllegalArgumentException e2) {
                        int destinationSequence = Destination.sequence;
                        int itemId = menuItem.getItemId();
                        Log.i("NavigationUI", StringBuilders.builderOf("Ignoring onNavDestinationSelected for MenuItem ", Base64Util.displayName(controller.context, itemId), " as it cannot be found from the current destination ").append(controller.currentDestination()).toString(), e2);
                    }
                    handled = true;
                }
                return handled;
            }
            // The toolbar role always reports the item as unhandled.
            default: {
                Dispatcher dispatcher = ((Toolbar) this.value).e0;
                return false;
            }
        }
    }

    @Override
    public final void onMenuClosed(MenuBuilder menuBuilder) {
        int kind = this.kind;
        Object obj = this.value;
        switch (kind) {
            // Kind 5 ignores this event.
            case 5:
                break;
            default:
                Toolbar toolbar = (Toolbar) obj;
                ActionPresenter actionPresenter = toolbar.a.G;
                // Provider menus are prepared again only while the overflow is not showing. The
                // dispatcher is notified in both cases.
                if (!(actionPresenter != null && actionPresenter.isOverflowShowing())) {
                    // The list is copy-on-write, so providers added or removed during the loop do
                    // not break iteration.
                    for (MenuProviderEntry entry : (CopyOnWriteArrayList<MenuProviderEntry>) toolbar.T.providers) {
                        entry.host.prepareMenu();
                    }
                }
                Dispatcher dispatcher = toolbar.e0;
                if (dispatcher != null) {
                    dispatcher.onMenuPrepared(menuBuilder);
                }
                break;
        }
    }

    public final void logEvent(String appId, String eventName, Bundle bundle) {
        int kind = this.kind;
        Object obj = this.value;
        switch (kind) {
            // On the kind 27 path, a non-empty app id throws. A null or empty id logs the bundle
            // as event _err with origin auto, stamped with the current wall-clock time.
            case 27:
                if (!TextUtils.isEmpty(appId)) {
                    ((EventLogger) obj).getClass();
                    throw new IllegalStateException("Unexpected call on client side");
                }
                ConsentManager consentManager = (ConsentManager) ((EventLogger) obj).owner;
                consentManager.clock.getClass();
                ((EventLogger) obj).logInternal("auto", "_err", bundle, true, true, System.currentTimeMillis());
                break;
            default:
                // TextUtils.isEmpty treats null and "" alike. A known app id is handed to the
                // scheduler as a kind 9 delayed action, so the event is logged later, not on this
                // call.
                if (!TextUtils.isEmpty(appId)) {
                    ((MeasurementService) obj).scheduler().post(new DelayedAction(this, appId, eventName, bundle, 9));
                    break;
                } else {
                    ConsentManager consentManager2 = ((MeasurementService) obj).manager;
                    // With no consent manager, an event without an app id is dropped without any
                    // record.
                    if (consentManager2 != null) {
                        ConsentSettings consentSettings = consentManager2.settings;
                        ConsentManager.checkInitialized(consentSettings);
                        consentSettings.errorLog.log(eventName, "AppId not known when logging event");
                        break;
                    }
                }
                break;
        }
    }

    @Override
    public final void onFailure(ApiCall call, Throwable throwable) {
        int kind = this.kind;
        Object obj = this.value;
        switch (kind) {
            // Kind 10 completes the future exceptionally with the throwable unchanged.
            case 10:
                ((CallFuture) obj).completeExceptionally(throwable);
                return;
            default:
                Intrinsics.checkParameterIsNotNull(call, "call");
                // Other kinds complete the pending result with a value built from the throwable,
                // so the failure arrives as a result, not as a thrown exception.
                Failure failure = Z1_2.c(throwable);
                ((PendingResult) obj).complete(failure);
                return;
        }
    }

    @Override
    public final void onResponse(ApiCall call, Response response) {
        int kind = this.kind;
        Object obj = this.value;
        switch (kind) {
            case 10:
                // On the kind 10 path, any unsuccessful response completes the future with an
                // HttpError carrying the response.
                if (response.raw.isSuccessful()) {
                    ((CallFuture) obj).complete(response.body);
                    return;
                } else {
                    ((CallFuture) obj).completeExceptionally(new HttpError(response));
                    return;
                }
            default:
                Intrinsics.checkParameterIsNotNull(call, "call");
                boolean isSuccessful = response.raw.isSuccessful();
                PendingResult pendingResult = (PendingResult) obj;
                if (isSuccessful) {
                    Object body = response.body;
                    if (body == null) {
                        // A successful response with a null body and no MethodTag on the request
                        // throws here, inside the callback, and does not complete the pending
                        // result.
                        Object tag = MethodTag.class.cast(call.request().tags.get(MethodTag.class));
                        if (tag == null) {
                            NullResultException exception = new NullResultException();
                            Intrinsics.sanitizeStackTrace(exception, Intrinsics.class.getName());
                            throw exception;
                        }
                        Method method = ((MethodTag) tag).method;
                        Intrinsics.checkExpressionValueIsNotNull(method, "method");
                        Class<?> declaringClass = method.getDeclaringClass();
                        Intrinsics.checkExpressionValueIsNotNull(declaringClass, "method.declaringClass");
                        // With a tag, the failure names the method, as in "Response from
                        // Api.getUser was null but ...".
                        pendingResult.complete(Z1_2.c(new NullResultException("Response from " + declaringClass.getName() + "." + method.getName() + " was null but response body type was declared as non-null")));
                        return;
                    } else {
                        pendingResult.complete(body);
                        return;
                    }
                }
                // An unsuccessful response completes the pending result with a failure value built
                // from an HttpError.
                pendingResult.complete(Z1_2.c(new HttpError(response)));
                return;
        }
    }

    /**
     * Fits the action mode view and the status guard to the incoming insets, then passes the
     * insets on to the view. The top inset is set to 0 only when the action mode view is shown,
     * the guard exists and action mode is not overlaid. For example, a top inset of 63 in that
     * case gives the action mode view a top margin of 63, a guard 63 high, and a dispatched top of
     * 0.
     */
    @Override
    public final InsetsHolder onApplyWindowInsets(View view, InsetsHolder insets) {
        InsetsHolder result = insets;
        int originalTop = insets.getTop();
        AppDelegate appDelegate = (AppDelegate) this.value;
        appDelegate.getClass();
        int newTop = insets.getTop();
        View modeView = appDelegate.actionModeView;
        int showGuard;
        if (modeView != null && modeView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) appDelegate.actionModeView.getLayoutParams();
            boolean shown = appDelegate.actionModeView.isShown();
            int changed = 1;
            if (shown) {
                // The two rects are allocated on first use and reused on every later call, so
                // nothing is allocated on each inset pass.
                if (appDelegate.tempRect1 == null) {
                    appDelegate.tempRect1 = new Rect();
                    appDelegate.tempRect2 = new Rect();
                }
                Rect insetsRect = appDelegate.tempRect1;
                Rect localRect = appDelegate.tempRect2;
                insetsRect.set(insets.getLeft(), insets.getTop(), insets.getRight(), insets.getBottom());
                ViewGroup subDecor = appDelegate.subDecor;
                if (Build.VERSION.SDK_INT >= 29) {
                    boolean initialized = ViewUtilsCompat.initialized;
                    ViewUtilsApi29.computeFitSystemWindows(subDecor, insetsRect, localRect);
                } else {
                    // Older platforms only expose computeFitSystemWindows through reflection
                    if (!ViewUtilsCompat.initialized) {
                        // The flag is set before the lookup, so a missing method is looked up only
                        // once. After that, fitMethod stays null and insetsRect keeps the raw
                        // insets.
                        ViewUtilsCompat.initialized = true;
                        try {
                            Class[] parameterTypes = {Rect.class, Rect.class};
                            if (!(ViewUtilsCompat.fitMethod = View.class.getDeclaredMethod("computeFitSystemWindows", parameterTypes)).isAccessible()) {
                                ViewUtilsCompat.fitMethod.setAccessible(true);
                            }
                        } catch (NoSuchMethodException e2) {
                            Log.d("ViewUtils", "Could not find method computeFitSystemWindows. Oh well.");
                        }
                    }
                    Method fitMethod = ViewUtilsCompat.fitMethod;
                    if (fitMethod != null) {
                        try {
                            fitMethod.invoke(subDecor, insetsRect, localRect);
                        } catch (Exception e2) {
                            Log.d("ViewUtils", "Could not invoke computeFitSystemWindows", e2);
                        }
                    }
                }
                int top = insetsRect.top;
                int left = insetsRect.left;
                int right = insetsRect.right;
                ViewGroup subDecor2 = appDelegate.subDecor;
                WeakHashMap registry = ViewCompat2.registry;
                InsetsHolder rootInsets = RootInsets.get(subDecor2);
                // Without root insets, the guard's side margins fall back to 0.
                int rootLeft = rootInsets == null ? 0 : rootInsets.getLeft();
                int rootRight = rootInsets == null ? 0 : rootInsets.getRight();
                int marginsChanged;
                if (marginLayoutParams.topMargin == top && marginLayoutParams.leftMargin == left && marginLayoutParams.rightMargin == right) {
                    marginsChanged = 0;
                } else {
                    marginLayoutParams.topMargin = top;
                    marginLayoutParams.leftMargin = left;
                    marginLayoutParams.rightMargin = right;
                    marginsChanged = 1;
                }
                Context context = appDelegate.context;
                // A guard is created only for a positive top inset and is appended as the last
                // child of subDecor. Its visibility is set once, at the end of this method, from
                // showGuard.
                if (top > 0 && appDelegate.statusGuard == null) {
                    (appDelegate.statusGuard = new View(context)).setVisibility(8);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, marginLayoutParams.topMargin, 51);
                    layoutParams.leftMargin = rootLeft;
                    layoutParams.rightMargin = rootRight;
                    appDelegate.subDecor.addView(appDelegate.statusGuard, -1, layoutParams);
                } else {
                    View existingGuard = appDelegate.statusGuard;
                    if (existingGuard != null) {
                        ViewGroup.MarginLayoutParams guardLayoutParams = (ViewGroup.MarginLayoutParams) existingGuard.getLayoutParams();
                        int height = guardLayoutParams.height;
                        int topMargin = marginLayoutParams.topMargin;
                        // The guard's layout params are reassigned only when its height or side
                        // margins differ, so unchanged insets cause no extra layout pass.
                        if (height != topMargin || guardLayoutParams.leftMargin != rootLeft || guardLayoutParams.rightMargin != rootRight) {
                            guardLayoutParams.height = topMargin;
                            guardLayoutParams.leftMargin = rootLeft;
                            guardLayoutParams.rightMargin = rootRight;
                            appDelegate.statusGuard.setLayoutParams(guardLayoutParams);
                        }
                    }
                }
                View guard = appDelegate.statusGuard;
                if (guard == null) {
                    changed = 0;
                }
                if (changed != 0 && guard.getVisibility() != 0) {
                    View guardView = appDelegate.statusGuard;
                    guardView.setBackgroundColor((guardView.getWindowSystemUiVisibility() & 0x2000) != 0 ? context.getColor(2131099654) : context.getColor(2131099653));
                }
                if (!appDelegate.overlayActionMode && changed != 0) {
                    newTop = 0;
                }
                // From here on, showGuard records whether a guard exists, and changed is reused to
                // mean that the action mode view's margins were rewritten.
                showGuard = changed;
                changed = marginsChanged;
            } else if (marginLayoutParams.topMargin != 0) {
                marginLayoutParams.topMargin = 0;
                showGuard = 0;
            } else {
                showGuard = 0;
                changed = 0;
            }
            if (changed != 0) {
                appDelegate.actionModeView.setLayoutParams(marginLayoutParams);
            }
        } else {
            showGuard = 0;
        }
        View statusGuard = appDelegate.statusGuard;
        if (statusGuard != null) {
            statusGuard.setVisibility(showGuard != 0 ? 0 : 8);
        }
        // New insets are built only when the top value changed, using the builder for the running
        // API level (30+, 29, older). Left, right and bottom are copied unchanged.
        if (originalTop != newTop) {
            int left = insets.getLeft();
            int right = insets.getRight();
            int bottom = insets.getBottom();
            int sdkInt = Build.VERSION.SDK_INT;
            InsetsBuilderImpl builder;
            if (sdkInt >= 30) {
                builder = new InsetsBuilderApi30(insets);
            } else if (sdkInt >= 29) {
                builder = new InsetsBuilderApi29(insets);
            } else {
                builder = new InsetsBuilderLegacy(insets);
            }
            builder.setSystemWindowInsets(InsetValues.of(left, newTop, right, bottom));
            result = builder.build();
        }
        // The view may consume or change the insets while handling them. When it does, its result
        // replaces what this method built.
        WeakHashMap registry = ViewCompat2.registry;
        WindowInsets windowInsets = result.toWindowInsets();
        if (windowInsets != null) {
            WindowInsets appliedInsets = ViewInsetsApi.dispatch(view, windowInsets);
            if (!appliedInsets.equals(windowInsets)) {
                result = InsetsHolder.fromWindowInsets(view, appliedInsets);
            }
        }
        return result;
    }

    @Override
    public final Object newInstance() {
        switch (this.kind) {
            // Kind 6 always throws, so a construction error is reported only when an instance is
            // requested.
            case 6:
                throw new ConstructionError((String) this.value);
            default:
                Constructor constructor = (Constructor) this.value;
                try {
                    return constructor.newInstance(null);
                } catch (InstantiationException e2) {
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.describe(constructor) + "' with no args", e2);
                } catch (InvocationTargetException e4) {
                    // The constructor's own exception, not the reflection wrapper, becomes the
                    // cause.
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.describe(constructor) + "' with no args", e4.getCause());
                } catch (IllegalAccessException e5) {
                    FileHelper fileHelper = ReflectionHelper.helper;
                    throw new RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.10.1). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e5);
                }
        }
    }

    /**
     * Kind 3 gets a TimedCache in minutes, kind 12 leaves value null, and every other kind gets an
     * empty HashSet.
     */
    public ActivityFidoBindingLibrary(int kind) {
        this.kind = kind;
        switch (kind) {
            case 3:
                TimeUnit unit = TimeUnit.MINUTES;
                this.value = new TimedCache(unit);
                return;
            case 12:
                return;
            default:
                this.value = new HashSet<>();
                return;
        }
    }

    /**
     * Kind 15 wraps the given EditText.
     */
    public ActivityFidoBindingLibrary(EditText editText) {
        this.kind = 15;
        this.value = new EditTextWrapper(editText);
    }

    /**
     * Kind 16 keeps only the dispatcher as its value.
     */
    public ActivityFidoBindingLibrary(ConstraintLayout constraintLayout, Dispatcher dispatcher) {
        this.kind = 16;
        this.value = dispatcher;
    }
}
