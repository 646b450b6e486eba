/*
 * Runs one FIDO request from start to finish. It works out who started the activity (another app,
 * a library holding a license, a web URL or a push message) and copies that caller's parameters
 * into the shared FidoAuthViewModel and the static AppConstants fields. It then checks the license
 * through FidoManager and sends the work to registration, authentication, deregistration, a
 * registration lookup or a passcode screen, depending on the request type. Each server request is
 * a map passed to the view model's requestServer, and outcomes come back through the live data
 * observed in onCreate. returnResult encodes the final result string and sends it back either as a
 * VIEW intent to the caller's URL scheme or as the activity result, then closes the activity.
 */
package com.fendetra.ccia.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.MutableLiveData;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.ViewModelLazy;

import app.callback.PasscodeActivity2;
import app.callback.DispatchHandler;
import app.callback.FidoActivityProvider;
import app.callback.FidoDialogClickListener;
import app.callback.FidoResultCallback;
import app.callback.FidoResultHandler;
import app.callback.ObserverDelegate;
import app.callback.ResultHandler;

import binding.ActivityFidoBinding;

import app.auth.AuthStatus;

import app.fido.client.FidoManager;

import com.fendetra.fidota.error.FidoErrorDefine;
import com.fendetra.fidota.error.FidoResult;
import com.google.android.material.appbar.MaterialToolbar;

import app.registration.AppConstants;
import com.fendetra.fidota.common.CCFido;
import app.registration.FidoRequestType;



import errors.ErrorUtils;

import java.util.HashMap;

import com.google.gson.Gson;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.text.Charsets;

import toolbar.AppBarBinding;

import app.fido.log.Logger;

import app.fido.FidoClient;

import app.fido.passcode.SecurePrefs;

import com.fendetra.fidota.model.FidoProtocol;
import com.fendetra.fidota.model.PushProtocol;

import app.fido.storage.FidoDatabase;
import app.fido.storage.FidoDbHelper;

import app.fido.util.AppUtils;

import app.auth.FidoAuthViewModel;


import kotlin.text.StringsKt;

/**
 * Screen that reads the caller's request, checks the license, and builds and sends FIDO
 * registration, authentication and deregistration messages, using the view model for per-request
 * state.
 */
public final class FidoActivity extends PasscodeActivity2 {
    public static final int STATE_NONE = 0;

    /**
     * Assigned in onCreate only after every required view has been found in the inflated layout.
     */
    public ActivityFidoBinding binding;
    /**
     * Carried as the user name in the registered or unregistered result that processAuthState
     * builds for the registration lookup.
     */
    public String lastUserName;

    /**
     * Creates the view model on first use. The first provider supplies the ViewModelStore and the
     * second supplies the factory, following the androidx ViewModelLazy argument order.
     */
    public final ViewModelLazy viewModelDelegate = new ViewModelLazy(
            Reflection.getOrCreateKotlinClass(FidoAuthViewModel.class),
            new FidoActivityProvider(this, 0),
            new FidoActivityProvider(this, 1)
    );
    /**
     * Stored in currentStatus; each request path resets currentStatus to this value just before
     * calling requestServer.
     */
    public final int statusOk = 400;
    public final int statusError = 500;

    public int currentStatus = statusOk;

    /**
     * Result launchers have to be registered before the activity reaches STARTED, so they are
     * created as field initializers. Each launcher sends its result to a FidoResultCallback with
     * its own selector.
     */
    public final ActivityResultLauncher passcodeLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new FidoResultCallback(this, 0)
    );

    public final ActivityResultLauncher kFidoLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new FidoResultCallback(this, 1)
    );

    /**
     * Uses callback selector 0, the same as passcodeLauncher, so both kinds of result go through
     * the same branch.
     */
    public final ActivityResultLauncher biometricLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new FidoResultCallback(this, 0)
    );

    /**
     * Both handlers are bound to the main looper, so any message they handle runs on the UI
     * thread.
     */
    public final FidoResultHandler uiHandler = new FidoResultHandler(this, Looper.getMainLooper());
    public final DispatchHandler timeoutHandler = new DispatchHandler(this, Looper.getMainLooper(), 0);

    /**
     * The first call goes through viewModelDelegate and creates the view model; later calls return
     * the same instance.
     */
    public final FidoAuthViewModel getViewModel() {
        return (FidoAuthViewModel) viewModelDelegate.getValue();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen-view log uses the same title resource that is set on the action bar below.
        String title = getString(2131951815);
        String mTag = logTag;
        AppUtils.logScreenView(title, mTag);

        // Inflated without a parent so the root can be passed straight to setContentView.
        View view = getLayoutInflater().inflate(2131492898, null, false);
        // Holds the ID of the view being checked at each level, so a failure message names the
        // first required view that is absent from the layout.
        int missingId = 2131296327;
        if (view.findViewById(2131296327) != null) {
            missingId = 2131296342;
            View toolbarView = view.findViewById(2131296342);
            if (toolbarView != null) {
                AppBarBinding toolbarBinding = AppBarBinding.bind(toolbarView);
                missingId = 2131296756;
                if (view.findViewById(2131296756) != null) {
                    missingId = 2131296777;
                    if (view.findViewById(2131296777) != null) {
                        missingId = 2131296903;
                        if (view.findViewById(2131296903) != null) {
                            // The layout root must be a ConstraintLayout; the binding takes it
                            // together with the app bar binding.
                            ConstraintLayout layout = (ConstraintLayout) view;
                            binding = new ActivityFidoBinding(layout, toolbarBinding);

                            setContentView(layout);

                            // The toolbar from the included app bar becomes the support action
                            // bar, so the title and up-button calls below apply to it.
                            setSupportActionBar((MaterialToolbar) ((AppBarBinding) binding.toolbarLayout).toolbar);

                            ActionBar actionBar = getSupportActionBar();
                            if (actionBar != null) {
                                actionBar.setDisplayHomeAsUpEnabled(true);
                            }

                            ActionBar actionBar2 = getSupportActionBar();
                            if (actionBar2 != null) {
                                actionBar2.setTitle(2131951815);
                            }

                            // Observes with this activity as lifecycle owner, so outcomes posted
                            // to resultLiveData reach ResultHandler only while the activity is
                            // active.
                            MutableLiveData liveData = getViewModel().resultLiveData;
                            ResultHandler resultHandler = new ResultHandler(this, 0);
                            liveData.observe(this, new ObserverDelegate(resultHandler, 0));
                            // Called after the layout and the observer are in place, so any dialog
                            // or result produced during the checks has a screen to attach to.
                            runIntegrityChecks();
                            return;
                        }
                    }
                }
            }
        }
        // Reached only when one of the nested lookups returned null; missingId then holds that
        // view's ID.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void runIntegrityChecks() {
        // A failed certificate check shows a dialog and returns before the inherited checks and
        // any request parsing run.
        if (!getViewModel().verifyCertificate(this, false)) {
            PasscodeActivity2.showResourceDialog(this, 2131951644, 2131952085,
                new FidoDialogClickListener(this, 15), null, null, 116);
            return;
        }

        super.runIntegrityChecks();

        FidoAuthViewModel fidoViewModel = getViewModel();
        Intent intent = getIntent();

        String callingPackage = getCallingPackage();
        Uri data = intent.getData();
        Bundle extras = intent.getExtras();

        // Work out who started this activity from the extras or the URI query
        AuthStatus callerType = null;
        // Extras are checked in a fixed order: "license" gives LIBRARY, then "pushProtocol" gives
        // PUSH, and any other non-empty extras give APP unless they carry the browser application
        // id. Extras that hold only that browser key fall through to the URI check.
        Bundle extras2 = intent.getExtras();
        if (extras2 != null && !extras2.isEmpty()) {
            if (extras2.containsKey("license")) {
                callerType = AuthStatus.LIBRARY;
            } else if (extras2.containsKey("pushProtocol")) {
                callerType = AuthStatus.PUSH;
            } else if (!extras2.containsKey("com.android.browser.application_id")) {
                callerType = AuthStatus.APP;
            }
        }
        // With no classifying extras, any non-empty encoded query on the intent data means WEB.
        // For example, a URI with "json_protocol=..." gives WEB and a URI with no query gives
        // UNKNOWN.
        if (callerType == null) {
            Uri data2 = intent.getData();
            String encodedQuery;
            if (data2 != null && (encodedQuery = data2.getEncodedQuery()) != null && encodedQuery.length() != 0) {
                callerType = AuthStatus.WEB;
            } else {
                callerType = AuthStatus.UNKNOWN;
            }
        }
        fidoViewModel.status = callerType;

        // Stays null while parsing succeeds; a non-null value is the message resource for the
        // error dialog shown after the branches.
        Integer errorMessage = null;
        if (callerType == AuthStatus.APP) {
            AppUtils.logSelectItem("CALLER", "APP", "CALLER");
            // statusCode is later passed to processLicense, so each caller type picks regReq,
            // iniReq or authReq here.
            fidoViewModel.statusCode = fidoViewModel.regReq;

            String string = extras != null ? extras.getString("op") : null;
            String string2 = extras != null ? extras.getString("content") : null;
            fidoViewModel.facetID = string2;

            // A null mapping means the app asked for a passcode operation, whose code is then read
            // from PASSCODE_TYPE and handled in processAuthState.
            FidoRequestType mapRequestType = fidoViewModel.mapRequestType(string, string2);
            fidoViewModel.requestType = mapRequestType;
            if (mapRequestType == null) {
                fidoViewModel.requestCode = extras != null ? extras.getInt("PASSCODE_TYPE", 0) : 0;
            }

            String replace = null;
            String string3 = extras != null ? extras.getString("appkey") : null;
            if (string3 != null) {
                // Turns the URL-safe Base64 alphabet into the standard one, for example "ab-c_d"
                // becomes "ab+c/d". Padding is not added.
                replace = string3.replace("-", "+").replace("_", "/");
            }
            fidoViewModel.userId = replace;
            fidoViewModel.serviceName = callingPackage;

            String string4 = extras != null ? extras.getString("userName") : null;
            String string5 = extras != null ? extras.getString("serviceName") : null;
            // requestKey has the form userName + "_*" + serviceName, with "_*KF" added when
            // serviceType is 1. For example "u1", "svc" and type 1 give "u1_*svc_*KF". A missing
            // extra is appended as the text "null".
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(string4);
            stringBuffer.append("_*");
            stringBuffer.append(string5);
            if (extras != null && extras.getInt("serviceType", 0) == 1) {
                stringBuffer.append("_*KF");
            }
            String stringBuffer2 = stringBuffer.toString();
            fidoViewModel.requestKey = stringBuffer2;
            // The same key is kept in the static currentUserName, which the passcode intent, the
            // registration lookup, the database delete and the protocol-based request builders
            // read later.
            AppConstants.currentUserName = stringBuffer2;

            fidoViewModel.serverUrl = extras != null ? extras.getString("fidoServerUrl") : null;
            fidoViewModel.userVerification = extras != null ? extras.getInt("userVerification", 0) : 0;

            // Any value other than 1, including an absent extra, is stored as 0. A value of 1
            // sends registration through KFidoActivity after the license check.
            int serviceType = extras != null ? extras.getInt("serviceType", 0) : 0;
            if (serviceType == 1) {
                AppConstants.serviceType = 1;
            } else {
                AppConstants.serviceType = 0;
            }

            // An app call whose data also carries json_protocol becomes HYBRID. returnResult then
            // answers through extras instead of opening the caller's URL.
            String queryParameter = data != null ? data.getQueryParameter("json_protocol") : null;
            if (queryParameter != null && queryParameter.length() != 0) {
                fidoViewModel.status = AuthStatus.HYBRID;
                fidoViewModel.appID = data.getQueryParameter("caller_url_scheme");
                fidoViewModel.parseRequest(queryParameter);
                fidoViewModel.applyRequest(fidoViewModel.request);
            }
        } else if (callerType == AuthStatus.LIBRARY) {
            // A library caller sends only its license as userId; requestType is left untouched
            // here.
            fidoViewModel.statusCode = fidoViewModel.iniReq;
            fidoViewModel.userId = extras != null ? extras.getString("license") : null;
        } else if (callerType == AuthStatus.WEB) {
            AppUtils.logSelectItem("CALLER", "WEB", "CALLER");
            fidoViewModel.statusCode = fidoViewModel.authReq;

            String replace2 = null;
            String queryParameter2 = data != null ? data.getQueryParameter("appkey") : null;
            if (queryParameter2 != null) {
                replace2 = queryParameter2.replace("-", "+").replace("_", "/");
            }
            fidoViewModel.userId = replace2;

            String queryParameter3 = data != null ? data.getQueryParameter("caller_url_scheme") : null;
            fidoViewModel.appID = queryParameter3;
            // serviceName comes from the caller scheme through getFirstPathSegmentTag and is used
            // later for the license check and the APP_ID log.
            fidoViewModel.serviceName = queryParameter3 != null ? AppUtils.getFirstPathSegmentTag(queryParameter3) : null;
            fidoViewModel.productType = data != null ? data.getQueryParameter("product_type") : null;

            // The browser package is kept so returnResult can send the reply back to the same
            // browser.
            if (extras != null && extras.containsKey("com.android.browser.application_id")) {
                fidoViewModel.browserPackage = extras.getString("com.android.browser.application_id");
            }

            // The decoded user agent is matched against keywords in a fixed order,
            // case-sensitively, and the first match wins. An agent containing both "samsung" and
            // "chrome" gives "samsung". With no match, browserType stays null.
            String str = null;
            if (data != null) {
                String queryParameter4 = data.getQueryParameter("userAgent");
                if (queryParameter4 != null) {
                    String base64Decode = AppUtils.base64Decode(queryParameter4);
                    if (StringsKt.contains((CharSequence) base64Decode, (CharSequence) "naver", false)) {
                        str = "naver";
                    } else if (StringsKt.contains((CharSequence) base64Decode, (CharSequence) "daum", false)) {
                        str = "daum";
                    } else if (StringsKt.contains((CharSequence) base64Decode, (CharSequence) "nate", false)) {
                        str = "nate";
                    } else if (StringsKt.contains((CharSequence) base64Decode, (CharSequence) "samsung", false)) {
                        str = "samsung";
                    } else if (StringsKt.contains((CharSequence) base64Decode, (CharSequence) "firefox", false)) {
                        str = "firefox";
                    } else if (StringsKt.contains((CharSequence) base64Decode, (CharSequence) "chrome", false)) {
                        str = "chrome";
                    }
                }
            }
            fidoViewModel.browserType = str;

            String queryParameter5 = data != null ? data.getQueryParameter("json_protocol") : null;
            // A web call without json_protocol has no request to run, so it ends in the
            // invalid-request dialog.
            if (queryParameter5 == null || queryParameter5.length() == 0) {
                errorMessage = 2131952020;
            } else {
                fidoViewModel.parseRequest(queryParameter5);
                fidoViewModel.applyRequest(fidoViewModel.request);
            }
        } else if (callerType == AuthStatus.PUSH) {
            AppUtils.logSelectItem("CALLER", "MRS", "CALLER");
            fidoViewModel.statusCode = fidoViewModel.authReq;

            fidoViewModel.transactionId = extras != null ? extras.getString("transactionId") : null;

            String pushProtocol = extras != null ? extras.getString("pushProtocol") : null;
            PushProtocol pushProtocolMessage;
            // A JSON parse failure is logged and treated like an absent message. Gson also returns
            // null for null input, so a missing pushProtocol extra leads to the same error dialog.
            try {
                pushProtocolMessage = (PushProtocol) new Gson().fromJson(pushProtocol, PushProtocol.class);
            } catch (Exception exception) {
                Logger.logError(fidoViewModel.simpleName, exception.toString());
                exception.printStackTrace();
                pushProtocolMessage = null;
            }

            if (pushProtocolMessage == null) {
                errorMessage = 2131952020;
            } else {
                String keyValue = pushProtocolMessage.getAppKey();
                fidoViewModel.userId = keyValue != null ? keyValue.replace("-", "+").replace("_", "/") : null;

                String callerUrl = pushProtocolMessage.getCaller_url_scheme();
                fidoViewModel.appID = callerUrl;
                fidoViewModel.serviceName = callerUrl != null ? AppUtils.getFirstPathSegmentTag(callerUrl) : null;
                fidoViewModel.productType = pushProtocolMessage.getProduct_type();

                // The parsed protocol is stored as the view model's request and applied in one
                // step. That request also decides which builder branch the request methods take
                // later.
                fidoViewModel.applyRequest(fidoViewModel.request = pushProtocolMessage.getCcFidoProtocol());
            }
        } else {
            // UNKNOWN callers reach this branch and get their own error message.
            errorMessage = 2131952016;
        }

        // Any parsing error stops the flow here, before the license check.
        if (errorMessage != null) {
            PasscodeActivity2.showResourceDialog(this, 2131951815, errorMessage, new FidoDialogClickListener(this, 16), null, null, 116);
            return;
        }

        String str2 = fidoViewModel.serviceName;
        if (str2 != null) {
            AppUtils.logSelectItem("APP_ID", str2, "APP_ID");
        }

        // Reads the inherited tampered flag; when it is set, the method stops without a dialog or
        // result.
        if (tampered) {
            return;
        }

        FidoAuthViewModel vm = getViewModel();
        // The manager and passcode store are attached only now, after parsing, because the license
        // check below needs userId, serviceName and statusCode.
        vm.fidoManager = FidoManager.getInstance();
        vm.uafInterface = new SecurePrefs(this);

        FidoResult processLicense = null;
        FidoManager fidoClient = vm.fidoManager;
        if (fidoClient != null) {
            processLicense = fidoClient.processLicense(this, vm.userId, vm.serviceName, vm.statusCode);
        }

        // Configuration is loaded only after a successful license check; its return value is not
        // kept here.
        if (processLicense != null && processLicense.getErrCode() == FidoErrorDefine.ErrorCode.NO_ERROR.value()) {
            FidoManager fidoClient2 = vm.fidoManager;
            if (fidoClient2 != null) {
                fidoClient2.loadConfig();
            }
        }

        if (processLicense != null && processLicense.getErrCode() == FidoErrorDefine.ErrorCode.NO_ERROR.value()) {
            if (AppConstants.serviceType == 1) {
                FidoRequestType requestType = getViewModel().requestType;
                // Requests of the first mapped type go through KFidoActivity first
                if (requestType == FidoRequestType.REQ_REGISTRATION) {
                    Intent kFidoIntent = new Intent(this, KFidoActivity.class);
                    kFidoIntent.putExtra("TYPE", getViewModel().requestType);
                    kFidoLauncher.launch(kFidoIntent);
                } else {
                    processAuthState();
                }
            } else {
                processAuthState();
            }
        } else {
            // A failed check returns the FidoResult's string form to the caller. When no manager
            // was available, String.valueOf makes this the text "null".
            String endResult = String.valueOf(processLicense);
            returnResult(endResult);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    /**
     * type is either a passcode operation code (100 or more) or a request type code (below 100),
     * which is sent as TYPE.
     */
    public final void startPasscodeActivity(int type) {
        FidoAuthViewModel fidoViewModel = getViewModel();
        SecurePrefs uafClient = fidoViewModel.uafInterface;
        boolean hasPasscode = false;
        if (uafClient != null) {
            // 10001 is the same data mode that is put into the intent below.
            hasPasscode = uafClient.isAuthRequired(10001);
        }

        Intent intent = new Intent(this, PasscodeActivity.class);
        if (type >= 100) {
            // Codes from 202 up need an existing passcode. For example, 200 is always forwarded,
            // but 202 with no stored passcode shows a dialog and launches nothing.
            if (type < 202 || hasPasscode) {
                intent.putExtra("PASSCODE_TYPE", type);
            } else {
                PasscodeActivity2.showResourceDialog(this, 2131951815, 2131952128, new FidoDialogClickListener(this, 1), null, null, 116);
                return;
            }
        } else {
            intent.putExtra("TYPE", type);
        }

        // The retry limit comes from the CCFido singleton, so the passcode screen uses the same
        // maximum as the library.
        intent.putExtra("MAX_AUTH_COUNT", CCFido.getInstance().getMaxAuthErrorCount());
        intent.putExtra("USER_NAME", AppConstants.currentUserName);
        intent.putExtra("PASSCODE_DATA_MODE", 10001);
        intent.putExtra("PASSCODE_INDIRECT_MODE", false);

        // During initial registration the passcode screen is told not to apply the maximum retry
        // count.
        if (getViewModel().isInitReg) {
            intent.putExtra("NOT_MAX_AUTH_COUNT", true);
        }

        passcodeLauncher.launch(intent);
    }

    /**
     * Runs the request type chosen in runIntegrityChecks. Each branch ends either in a server
     * request, a returned result or a dialog.
     */
    public final void processAuthState() {
        boolean deleted = false;
        FidoRequestType requestType = getViewModel().requestType;
        // A null type means a passcode request. Only 200, 202 and 205 open the passcode screen;
        // any other code shows an error dialog.
        if (requestType == null) {
            int requestCode = getViewModel().requestCode;
            if (requestCode == 200 || requestCode == 202 || requestCode == 205) {
                startPasscodeActivity(getViewModel().requestCode);
            } else {
                PasscodeActivity2.showResourceDialog(this, 2131951815, 2131952019, new FidoDialogClickListener(this, 9), null, null, 116);
            }
            // Logs the passcode code even when the dialog was shown: 200 as CREATE, 202 as UPDATE,
            // 205 as DELETE and anything else as PIN_ELSE.
            AppUtils.logSelectItem("PIN", getViewModel().requestCode != 200 ? getViewModel().requestCode != 202 ? getViewModel().requestCode != 205 ? "PIN_ELSE" : "DELETE" : "UPDATE" : "CREATE", "FIDO");
            return;
        }

        // Dispatches on the enum ordinal, so reordering the FidoRequestType constants changes
        // which branch each request takes.
        switch (requestType.ordinal()) {
            case 0:
                // In deregister-first mode, the stored rows for the current user are deleted, and
                // registration goes ahead only if execSQL reports success.
                if (getViewModel().isDereg) {
                    FidoManager fidoClient = getViewModel().fidoManager;
                    if (fidoClient != null) {
                        FidoDbHelper fidoDbHelper = new FidoDbHelper(fidoClient.activity);

                        String userName = AppConstants.currentUserName;
                        FidoDatabase fidoDatabase = fidoDbHelper.fidoDb;
                        // Quotes in the user name are doubled so the statement stays intact
                        String escapedUserName = userName != null ? userName.replace("'", "''") : null;
                        deleted = fidoDatabase.execSQL("DELETE FROM fido_auth_info WHERE user_name = '" + escapedUserName + "'");
                        // The helper is closed right after the statement. If no manager exists,
                        // deleted stays false and the registration failure is returned.
                        fidoDbHelper.close();
                    }
                    if (deleted) {
                        requestRegistration();
                    } else {
                        returnResult(new FidoResult(FidoErrorDefine.ErrorCode.IS_FAILED_FIDO_REGISTRATION_ERROR.value(), "FAILED TO FIDO REGISTRATION").toString());
                    }
                } else {
                    requestRegistration();
                }
                return;
            // Looks the current user up by currentUserName and the manager's companyHash; any
            // non-null row counts as already registered.
            case 3: {
                FidoAuthViewModel fidoViewModel = getViewModel();
                String userName = lastUserName;
                FidoManager fidoClient = fidoViewModel.fidoManager;
                Object authInfo = null;
                if (fidoClient != null) {
                    FidoDbHelper fidoDbHelper = new FidoDbHelper(fidoClient.activity);
                    authInfo = fidoDbHelper.queryAuthInfo(AppConstants.currentUserName, fidoClient.companyHash);
                    fidoDbHelper.close();
                }
                String registeredResult = (authInfo != null
                        ? new FidoResult(FidoErrorDefine.ErrorCode.IS_ALREADY_REGISTERED_USER.value(),
                        "ALREADY REGISTERED USER", userName)
                        : new FidoResult(FidoErrorDefine.ErrorCode.IS_NOT_REGISTERED_USER.value(),
                        "UNREGISTERED USER", userName)).toString();
                returnResult(registeredResult);
                return;
            }
            // Without a protocol request, this authenticates by requestKey with a null second
            // argument; with one, it passes the protocol and a null content.
            case 5: {
                FidoAuthViewModel fidoViewModel = getViewModel();
                FidoProtocol authRequestInfo = fidoViewModel.request;
                FidoResult fidoResult;
                if (authRequestInfo == null) {
                    FidoManager fidoClient = fidoViewModel.fidoManager;
                    if (fidoClient != null) {
                        fidoResult = fidoClient.authenticate(fidoViewModel.requestKey, null);
                    } else {
                        fidoResult = null;
                    }
                } else {
                    FidoManager fidoClient = fidoViewModel.fidoManager;
                    if (fidoClient != null) {
                        fidoResult = fidoClient.authenticateWithParams(authRequestInfo, null);
                    } else {
                        fidoResult = null;
                    }
                }

                // Success must also carry the AUTH_REQUEST_MSG map; a success without it shows a
                // dialog instead of calling the server.
                if (fidoResult != null && fidoResult.getErrCode() == FidoErrorDefine.ErrorCode.NO_ERROR.value()) {
                    HashMap map = (HashMap) fidoResult.resultSparse.get(FidoResult.FidoResultKey.AUTH_REQUEST_MSG.value());
                    if (map == null) {
                        PasscodeActivity2.showResourceDialog(this, 2131951815, 2131952042, new FidoDialogClickListener(this, 7), null, null, 116);
                    } else {
                        currentStatus = statusOk;
                        getViewModel().requestServer(map);
                    }
                } else {
                    // Errors are shown as "[code] message", for example "[12] X". A null result
                    // shows "[null] null".
                    String string = getString(2131951815);
                    StringBuilder sb = new StringBuilder("[");
                    sb.append(fidoResult != null ? Integer.valueOf(fidoResult.getErrCode()) : null);
                    sb.append("] ");
                    sb.append(fidoResult != null ? fidoResult.getErrMessage() : null);
                    PasscodeActivity2.showSimpleDialog(
                        this,
                        string,
                        sb.toString(),
                        new FidoDialogClickListener(this, 8),
                        null, null, 116
                    );
                }
                return;
            }
            case 6: {
                FidoAuthViewModel fidoViewModel2 = getViewModel();
                FidoProtocol authRequestInfo = fidoViewModel2.request;
                FidoResult fidoResult;
                if (authRequestInfo == null) {
                    FidoManager fidoClient2 = fidoViewModel2.fidoManager;
                    if (fidoClient2 != null) {
                        String requestKey = fidoViewModel2.requestKey;
                        String facetId = fidoViewModel2.facetID;

                        // Unlike the previous branch, the key-based call passes facetID, which
                        // came from the "content" extra.
                        fidoResult = fidoClient2.authenticate(requestKey, facetId);
                    } else {
                        fidoResult = null;
                    }
                } else {
                    FidoManager fidoClient2 = fidoViewModel2.fidoManager;
                    if (fidoClient2 != null) {
                        // The protocol-based call passes the request's own content as the second
                        // argument.
                        fidoResult = fidoClient2.authenticateWithParams(authRequestInfo, authRequestInfo.getContent());
                    } else {
                        fidoResult = null;
                    }
                }

                if (fidoResult != null && fidoResult.getErrCode() == FidoErrorDefine.ErrorCode.NO_ERROR.value()) {
                    HashMap map = (HashMap) fidoResult.resultSparse.get(FidoResult.FidoResultKey.AUTH_REQUEST_MSG.value());
                    if (map == null) {
                        PasscodeActivity2.showResourceDialog(this, 2131951815, 2131952042, new FidoDialogClickListener(this, 17), null, null, 116);
                    } else {
                        currentStatus = statusOk;
                        getViewModel().requestServer(map);
                    }
                } else {
                    String string = getString(2131951815);
                    StringBuilder sb = new StringBuilder("[");
                    sb.append(fidoResult != null ? Integer.valueOf(fidoResult.getErrCode()) : null);
                    sb.append("] ");
                    sb.append(fidoResult != null ? fidoResult.getErrMessage() : null);
                    PasscodeActivity2.showSimpleDialog(
                        this,
                        string,
                        sb.toString(),
                        new FidoDialogClickListener(this, 0),
                        null, null, 116
                    );
                }
                return;
            }
            case 8:
                requestDeregistration();
                return;
            default:
                PasscodeActivity2.showResourceDialog(this, 2131951815, 2131952019, new FidoDialogClickListener(this, 13), null, null, 116);
                return;
        }
    }

    /**
     * Builds the deregistration message in place. A valid config needs non-empty CODE and AAID;
     * otherwise the result is switched to BAD_FIDO_PROTOCOL_ERROR.
     */
    public final void requestDeregistration() {
        FidoAuthViewModel fidoViewModel2 = getViewModel();
        FidoProtocol authRequestInfo = fidoViewModel2.request;
        FidoResult fidoResult;
        if (authRequestInfo == null) {
            FidoManager fidoClient2 = fidoViewModel2.fidoManager;
            if (fidoClient2 != null) {
                String requestKey = fidoViewModel2.requestKey;
                fidoResult = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");
                // Only this key-based branch loads a missing config; the protocol branch below
                // uses whatever config the manager already has.
                if (fidoClient2.config == null) {
                    fidoClient2.config = fidoClient2.loadConfig();
                }
                CCFido config = fidoClient2.config;
                if (config == null) {
                    ErrorUtils.setError(FidoErrorDefine.ErrorCode.BAD_FIDO_PROTOCOL_ERROR, fidoResult, "BAD CCFIDO PROTOCOL");
                } else if (config.getCODE() != null && !fidoClient2.config.getCODE().isEmpty()) {
                    if (fidoClient2.config.getAAID() != null && !fidoClient2.config.getAAID().isEmpty()) {
                        // A new FidoClient is stored on the manager before the message is built,
                        // replacing any earlier client.
                        HashMap map = (fidoClient2.client = new FidoClient(fidoClient2.activity,
                                fidoClient2.config.getCODE(), fidoClient2.config.getAAID()))
                                .buildDeregistrationRequest(requestKey);
                        fidoResult.resultSparse.append(FidoResult.FidoResultKey.DEREG_REQUEST_MSG.value(), map);
                    } else {
                        ErrorUtils.setError(FidoErrorDefine.ErrorCode.BAD_FIDO_PROTOCOL_ERROR, fidoResult, "BAD CCFIDO PROTOCOL");
                    }
                } else {
                    ErrorUtils.setError(FidoErrorDefine.ErrorCode.BAD_FIDO_PROTOCOL_ERROR, fidoResult, "BAD CCFIDO PROTOCOL");
                }
            } else {
                fidoResult = null;
            }
        } else {
            FidoManager fidoClient = fidoViewModel2.fidoManager;
            if (fidoClient != null) {
                fidoResult = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");
                CCFido config = fidoClient.config;
                if (config == null) {
                    ErrorUtils.setError(FidoErrorDefine.ErrorCode.BAD_FIDO_PROTOCOL_ERROR, fidoResult, "BAD CCFIDO PROTOCOL");
                } else if (config.getCODE() != null && !fidoClient.config.getCODE().isEmpty()) {
                    if (fidoClient.config.getAAID() != null && !fidoClient.config.getAAID().isEmpty()) {
                        HashMap map = (fidoClient.client = new FidoClient(fidoClient.activity,
                                fidoClient.config.getCODE(), fidoClient.config.getAAID()))
                                .buildDeregistrationRequest(AppConstants.currentUserName);
                        fidoResult.resultSparse.append(FidoResult.FidoResultKey.DEREG_REQUEST_MSG.value(), map);
                    } else {
                        ErrorUtils.setError(FidoErrorDefine.ErrorCode.BAD_FIDO_PROTOCOL_ERROR, fidoResult, "BAD CCFIDO PROTOCOL");
                    }
                } else {
                    ErrorUtils.setError(FidoErrorDefine.ErrorCode.BAD_FIDO_PROTOCOL_ERROR, fidoResult, "BAD CCFIDO PROTOCOL");
                }
            } else {
                fidoResult = null;
            }
        }

        // The message is read back from resultSparse under DEREG_REQUEST_MSG; an absent map shows
        // a dialog instead of calling the server.
        if (fidoResult != null && fidoResult.getErrCode() == FidoErrorDefine.ErrorCode.NO_ERROR.value()) {
            HashMap map = (HashMap) fidoResult.resultSparse.get(FidoResult.FidoResultKey.DEREG_REQUEST_MSG.value());
            if (map == null) {
                PasscodeActivity2.showResourceDialog(this, 2131951815, 2131952042, new FidoDialogClickListener(this, 5), null, null, 116);
            } else {
                currentStatus = statusOk;
                getViewModel().requestServer(map);
            }
        } else {
            String string = getString(2131951815);
            StringBuilder sb = new StringBuilder("[");
            sb.append(fidoResult != null ? Integer.valueOf(fidoResult.getErrCode()) : null);
            sb.append("] ");
            sb.append(fidoResult != null ? fidoResult.getErrMessage() : null);
            PasscodeActivity2.showSimpleDialog(
                this, string, sb.toString(),
                new FidoDialogClickListener(this, 6),
                null, null, 116
            );
        }
    }

    /**
     * Same structure as requestDeregistration, but it builds the message with buildAuthRequest for
     * the current requestType and stores it under REG_REQUEST_MSG.
     */
    public final void requestRegistration() {
        FidoAuthViewModel fidoViewModel2 = getViewModel();
        FidoProtocol authRequestInfo = fidoViewModel2.request;
        FidoResult fidoResult;
        if (authRequestInfo == null) {
            FidoManager fidoClient2 = fidoViewModel2.fidoManager;
            if (fidoClient2 != null) {
                String requestKey = fidoViewModel2.requestKey;
                FidoRequestType requestType = fidoViewModel2.requestType;
                fidoResult = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");
                if (fidoClient2.config == null) {
                    fidoClient2.config = fidoClient2.loadConfig();
                }
                CCFido config = fidoClient2.config;
                if (config == null) {
                    ErrorUtils.setError(FidoErrorDefine.ErrorCode.BAD_FIDO_PROTOCOL_ERROR, fidoResult, "BAD CCFIDO PROTOCOL");
                } else if (config.getCODE() != null && !fidoClient2.config.getCODE().isEmpty()) {
                    if (fidoClient2.config.getAAID() != null && !fidoClient2.config.getAAID().isEmpty()) {
                        HashMap map = (fidoClient2.client = new FidoClient(fidoClient2.activity,
                                fidoClient2.config.getCODE(), fidoClient2.config.getAAID()))
                                .buildAuthRequest(requestType, requestKey);
                        fidoResult.resultSparse.append(FidoResult.FidoResultKey.REG_REQUEST_MSG.value(), map);
                    } else {
                        ErrorUtils.setError(FidoErrorDefine.ErrorCode.BAD_FIDO_PROTOCOL_ERROR, fidoResult, "BAD CCFIDO PROTOCOL");
                    }
                } else {
                    ErrorUtils.setError(FidoErrorDefine.ErrorCode.BAD_FIDO_PROTOCOL_ERROR, fidoResult, "BAD CCFIDO PROTOCOL");
                }
            } else {
                fidoResult = null;
            }
        } else {
            FidoManager fidoClient = fidoViewModel2.fidoManager;
            if (fidoClient != null) {
                FidoRequestType requestType = fidoViewModel2.requestType;
                fidoResult = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");
                CCFido config = fidoClient.config;
                if (config == null) {
                    ErrorUtils.setError(FidoErrorDefine.ErrorCode.BAD_FIDO_PROTOCOL_ERROR, fidoResult, "BAD CCFIDO PROTOCOL");
                } else if (config.getCODE() != null && !fidoClient.config.getCODE().isEmpty()) {
                    if (fidoClient.config.getAAID() != null && !fidoClient.config.getAAID().isEmpty()) {
                        HashMap map = (fidoClient.client = new FidoClient(fidoClient.activity,
                                fidoClient.config.getCODE(), fidoClient.config.getAAID()))
                                .buildAuthRequest(requestType, AppConstants.currentUserName);
                        fidoResult.resultSparse.append(FidoResult.FidoResultKey.REG_REQUEST_MSG.value(), map);
                    } else {
                        ErrorUtils.setError(FidoErrorDefine.ErrorCode.BAD_FIDO_PROTOCOL_ERROR, fidoResult, "BAD CCFIDO PROTOCOL");
                    }
                } else {
                    ErrorUtils.setError(FidoErrorDefine.ErrorCode.BAD_FIDO_PROTOCOL_ERROR, fidoResult, "BAD CCFIDO PROTOCOL");
                }
            } else {
                fidoResult = null;
            }
        }

        if (fidoResult != null && fidoResult.getErrCode() == FidoErrorDefine.ErrorCode.NO_ERROR.value()) {
            // A success without the REG_REQUEST_MSG map shows a dialog; otherwise the map goes to
            // the server.
            HashMap map = (HashMap) fidoResult.resultSparse.get(FidoResult.FidoResultKey.REG_REQUEST_MSG.value());
            if (map == null) {
                PasscodeActivity2.showResourceDialog(this, 2131951815, 2131952042, new FidoDialogClickListener(this, 10), null, null, 116);
            } else {
                currentStatus = statusOk;
                getViewModel().requestServer(map);
            }
        } else {
            String string = getString(2131951815);
            StringBuilder sb = new StringBuilder("[");
            sb.append(fidoResult != null ? Integer.valueOf(fidoResult.getErrCode()) : null);
            sb.append("] ");
            sb.append(fidoResult != null ? fidoResult.getErrMessage() : null);
            PasscodeActivity2.showSimpleDialog(
                this, string, sb.toString(),
                new FidoDialogClickListener(this, 11),
                null, null, 116
            );
        }
    }

    /**
     * Final exit for every path that produces a result string; it always ends by finishing the
     * activity.
     */
    public final void returnResult(String str) {
        FidoAuthViewModel fidoViewModel = getViewModel();

        // The result text is encoded as UTF-8 before Base64, so the same text produces the same
        // token for both return routes.
        String encodeToString = Base64.encodeToString(str.getBytes(Charsets.UTF_8), 11);
        Intent intent = new Intent();
        AuthStatus authStatus = fidoViewModel.status;
        String appId;
        // Only callers that are not HYBRID or PUSH and have a non-empty appID get a URL reply;
        // everyone else gets the response in extras.
        if (authStatus != AuthStatus.HYBRID && authStatus != AuthStatus.PUSH
                && (appId = fidoViewModel.appID) != null && appId.length() != 0) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(fidoViewModel.appID).append("?product_type=FIDO").append("&ErrCode=".concat(encodeToString));
            String str2 = fidoViewModel.browserPackage;
            if (str2 != null && str2.length() != 0) {
                intent.putExtra("com.android.browser.application_id", fidoViewModel.browserPackage);
                String str3 = fidoViewModel.browserType;
                // The browser package is matched against a fixed list only when no user-agent
                // keyword was found; an unknown package leaves the intent without a target
                // package.
                if (str3 == null || str3.length() == 0) {
                    String packageName = fidoViewModel.browserPackage;
                    if (packageName != null) {
                        switch (packageName) {
                            case "com.android.chrome":
                                intent.setPackage("com.android.chrome");
                                break;
                            case "net.daum.android.daum":
                                intent.setPackage("net.daum.android.daum");
                                break;
                            case "com.sec.android.app.sbrowser":
                                intent.setPackage("com.sec.android.app.sbrowser");
                                break;
                            case "org.mozilla.firefox":
                                intent.setPackage("org.mozilla.firefox");
                                break;
                            case "com.nate.android.portalmini":
                                intent.setPackage("com.nate.android.portalmini");
                                break;
                            case "com.nhn.android.search":
                                intent.setPackage("com.nhn.android.search");
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

            // A detected browser keyword overrides any package set above and is checked in the
            // same order as when it was detected.
            String str4 = fidoViewModel.browserType;
            if (str4 != null && str4.length() != 0) {
                if (StringsKt.contains(fidoViewModel.browserType, "naver", false)) {
                    intent.setPackage("com.nhn.android.search");
                } else if (StringsKt.contains(fidoViewModel.browserType, "daum", false)) {
                    intent.setPackage("net.daum.android.daum");
                } else if (StringsKt.contains(fidoViewModel.browserType, "nate", false)) {
                    intent.setPackage("com.nate.android.portalmini");
                } else if (StringsKt.contains(fidoViewModel.browserType, "samsung", false)) {
                    intent.setPackage("com.sec.android.app.sbrowser");
                } else if (StringsKt.contains(fidoViewModel.browserType, "firefox", false)) {
                    intent.setPackage("org.mozilla.firefox");
                } else if (StringsKt.contains(fidoViewModel.browserType, "chrome", false)) {
                    intent.setPackage("com.android.chrome");
                }
            }

            intent.setAction("android.intent.action.VIEW");
            intent.addFlags(603979776);
            intent.setData(Uri.parse(stringBuffer.toString()));
        } else {
            // Non-URL callers get the token wrapped as {"ErrCode":"<token>"}, plus the push
            // transactionId, which is null for other callers.
            intent.putExtra("response", "{\"ErrCode\":\"" + encodeToString + "\"}");
            intent.putExtra("transactionId", fidoViewModel.transactionId);
        }

        // Only the URL route sets the VIEW action, so this check picks between starting the
        // caller's URL and returning an activity result.
        if (Intrinsics.areEqual(intent.getAction(), "android.intent.action.VIEW")) {
            AppUtils.startActivitySafely(this, intent);
        } else {
            setResult(RESULT_OK, intent);
        }
        finish();
    }
}
