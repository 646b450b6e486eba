/*
 * Takes one relayed message through to the FIDO screen. After the certificate check, it reads a
 * transaction id from the launching intent and a server URL from preferences, stores both in the
 * RequestState view model, and starts DeviceInfoCoroutine on the IO dispatcher with a main-looper
 * handler. Retries are spaced one second apart up to maxRetries, after which an error dialog
 * appears. handleResponse decrypts the relayed message with a session key derived from the device
 * key pair and opens FidoActivity with the result. Each failure along that path ends in its own
 * dialog.
 */
package com.fendetra.ccia.ui.activity;

import common.RetryRunnable;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelKt;

import app.ui.binding.BannerBinding;

import androidx.appcompat.app.ActionBar;
import com.google.android.material.appbar.MaterialToolbar;

import androidx.activity.result.contract.ActivityResultContracts;

import app.callback.DispatchHandler;
import app.callback.MsgRelayActivityProvider;
import app.callback.MsgRelayDialogClickListener;
import app.callback.PasscodeActivity2;

import app.auth.DeviceInfoCoroutine;
import app.auth.RequestState;

import app.fido.util.AppUtils;


import java.security.KeyPair;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import androidx.lifecycle.ViewModelLazy;

import com.fendetra.messagerelay.model.ResponseBody;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.BuildersKt;

import api.ApiClient;

import com.fendetra.messagerelay.util.MessageUtil;

import com.fendetra.fidota.auth.KeyPairProvider;
import com.fendetra.messagerelay.util.Constants;

import app.transport.ViewCallback;

import androidx.activity.result.ActivityResultLauncher;

import toolbar.AppBarBinding;

import app.fido.log.Logger;
import app.fido.log.PreferenceStore;

public final class MsgRelayActivity extends PasscodeActivity2 {
	public static final int NO_FLAG;
	public final ViewModelLazy viewModel;
	public final ActivityResultLauncher activityLauncher;
	public final DispatchHandler handler;
	/**
	 * Counts the retries scheduled so far; scheduleRetry compares it with maxRetries.
	 */
	public int retryCount;
	public final int maxRetries;
	public BannerBinding binding;
	public int resultCode;

	static {
		NO_FLAG = 0;
	}

	public final RequestState getViewModel() {
		return (RequestState) this.viewModel.getValue();
	}

	/**
	 * The coroutine runs in the view model's scope, so it is cancelled when the view model is
	 * cleared, not when the activity is recreated. Its failures go to vm.exceptionHandler, which
	 * is combined with the IO dispatcher into one context.
	 */
	public final void startPolling() {
		this.resultCode = 1003;
		RequestState vm = this.getViewModel();
		DispatchHandler h = this.handler;
		Intrinsics.checkNotNullParameter(h, "handler");
		CoroutineScope scope = ViewModelKt.getViewModelScope(vm);
		CoroutineDispatcher io = Dispatchers.getIO();

		BuildersKt.launch(scope, io.plus(vm.exceptionHandler), CoroutineStart.DEFAULT, new DeviceInfoCoroutine(vm, h, null));
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = this.getString(2131951761);
		Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
		String tag = logTag;
		Intrinsics.checkNotNullExpressionValue(tag, "<get-mTAG>(...)");
		AppUtils.logScreenView(title, tag);
		// missingId is moved forward before each lookup, so the exception names the first view not
		// found. Only the root and the app bar are bound; the other three views are checked for
		// presence only.
		View view = this.getLayoutInflater().inflate(2131492904, null, false);
		int missingId = 2131296327;
		if (view.findViewById(2131296327) != null) {
			missingId = 2131296342;
			View appBar = view.findViewById(2131296342);
			if (appBar != null) {
				AppBarBinding appBarBinding = AppBarBinding.bind(appBar);
				missingId = 2131296756;
				if (view.findViewById(2131296756) != null) {
					missingId = 2131296777;
					if (view.findViewById(2131296777) != null) {
						missingId = 2131296903;
						if (view.findViewById(2131296903) != null) {
							ConstraintLayout layout = (ConstraintLayout) view;
							this.binding = new BannerBinding(layout, appBarBinding, null, 2);
							this.setContentView(layout);

							setSupportActionBar((MaterialToolbar) ((AppBarBinding) this.binding.toolbar).toolbar);

							ActionBar actionBar = this.getSupportActionBar();
							if (actionBar != null) {
								actionBar.setDisplayHomeAsUpEnabled(true);
							}

							actionBar = this.getSupportActionBar();
							if (actionBar != null) {
								actionBar.setTitle(2131951761);
							}

							this.runIntegrityChecks();
							return;
						}
					}
				}
			}
		}
		String resourceName = view.getResources().getResourceName(missingId);
		throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
	}

	@Override
	public final boolean onSupportNavigateUp() {
		// Up acts exactly like back, so any enabled back callback or the default finish handles
		// it.
		this.getOnBackPressedDispatcher().onBackPressed();
		return true;
	}

	@Override
	public final void runIntegrityChecks() {
		if (!this.getViewModel().verifyCertificate(this, false)) {
			showResourceDialog(this, 2131951644, 2131952085, new MsgRelayDialogClickListener(this, 0), null, null, 116);
			return;
		}
		super.runIntegrityChecks();

		String transactionId = getIntent().getStringExtra("transactionId");
		// The PreferenceStore URL wins. The private MsgRelayInfo preferences are the fallback,
		// used only when that URL is null or empty.
		String serverUrl = PreferenceStore.getString("PC_CONNECT_URL", null);
		if (serverUrl == null || serverUrl.length() == 0) {
			serverUrl = getSharedPreferences("MsgRelayInfo", 0).getString("serverUrl", null);
		}

		// Both values must be non-empty. Otherwise the dialog below is shown and nothing is
		// requested.
		if (transactionId != null && transactionId.length() != 0 && serverUrl != null && serverUrl.length() != 0) {
			RequestState vm = this.getViewModel();
			// The ApiClient survives reruns of the checks; only token, which holds the transaction
			// id, and email, which holds the server URL, are replaced.
			if (vm.account == null) {
				vm.account = new ApiClient(this);
			}
			vm.token = transactionId;
			vm.email = serverUrl;
			this.startPolling();
			return;
		}
		PasscodeActivity2.showResourceDialog(this, 2131951761, 2131952104,
				new MsgRelayDialogClickListener(this, 1), null, null, 0x74);
	}

	/**
	 * With maxRetries 5 and retryCount starting at 0, calls one to five each post RetryRunnable
	 * 1000 ms later on the root view, so it runs on the main thread. The sixth call shows the
	 * error dialog instead.
	 */
	public static final void scheduleRetry(MsgRelayActivity activity) {
		int count = activity.retryCount;
		if (count < activity.maxRetries) {
			count++;
			activity.retryCount = count;
			BannerBinding bannerBinding = activity.binding;
			if (bannerBinding == null) {
				Intrinsics.throwUninitializedPropertyAccessException("binding");
				throw null;
			}

			RetryRunnable retry = new RetryRunnable(18, activity);
			((ConstraintLayout) bannerBinding.rootView).postDelayed(retry, 1000L);
		} else {
			PasscodeActivity2.showResourceDialog(activity, 2131951761, 2131952109,
					new MsgRelayDialogClickListener(activity, 5), null, null, 0x74);
		}

	}

	public MsgRelayActivity() {
		super();
		MsgRelayActivityProvider ownerProducer = new MsgRelayActivityProvider(this, 0);
		// ViewModelLazy takes the store producer first and the factory producer second; the view
		// model is built on the first getViewModel.
		this.viewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(RequestState.class), new MsgRelayActivityProvider(this, 1), ownerProducer);
		this.maxRetries = 5;
		this.resultCode = 1003;

		ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
		this.activityLauncher = this.registerForActivityResult(contract, new ViewCallback(16, this));
		Looper mainLooper = Looper.getMainLooper();
		// Bound to the main looper, so messages it receives from the IO coroutine are handled on
		// the UI thread.
		this.handler = new DispatchHandler(this, mainLooper, 1);
	}

	/**
	 * Needs the ApiClient that runIntegrityChecks sets. Without it, or on any exception during
	 * decryption, respStr stays null and the dialog with listener 6 is shown. A decrypted string
	 * that fails base64 decoding, or decodes to nothing, gets the dialog with listener 7.
	 */
	public static final void handleResponse(MsgRelayActivity activity, ResponseBody actionResult) {
		RequestState viewModel = activity.getViewModel();
		ApiClient account = viewModel.account;
		String decoded = null;
		String respStr;

		if (account != null) {
			byte[] payload = viewModel.payload;
			MessageUtil cryptUtil = (MessageUtil) account.crypto;
			// Recover the session key with the device key pair, then decrypt the relayed message.
			try {
				PasscodeActivity2 context = (PasscodeActivity2) account.activity;
				String encryptedKey = actionResult.getInstanceData().getR2();
				// getClass only forces a null check on crypto. A null throws, and the catch turns
				// that into a null respStr.
				cryptUtil.getClass();
				// Flag 11 is URL_SAFE | NO_WRAP | NO_PADDING; the cipher text below is decoded
				// with the same flags.
				byte[] keyData = Base64.decode(encryptedKey, 11);
				KeyPair kp = new KeyPairProvider().getKeyPair(context, Constants.ALIAS);
				byte[] tContent;
				if (kp != null && kp.getPrivate() != null) {
					Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
					// Mode 2 is Cipher.DECRYPT_MODE, so the device private key decrypts the R2
					// bytes with PKCS#1 padding.
					cipher.init(2, kp.getPrivate());
					tContent = cipher.doFinal(keyData);
				} else {
					tContent = null;
				}

				// The second hash covers hash(payload) followed by the RSA output, in that order;
				// swapping the parts would give a different session value.
				byte[] tDigest = cryptUtil.getHash(payload);
				if (tDigest != null && tDigest.length > 0) {
					byte[] combined = new byte[tDigest.length + tContent.length];
					System.arraycopy(tDigest, 0, combined, 0, tDigest.length);
					System.arraycopy(tContent, 0, combined, tDigest.length, tContent.length);
					byte[] session = cryptUtil.getHash(combined);
					account.sessionData = session;
					if (session != null && session.length > 0) {
						// Bytes 0 to 15 become the AES-128 key and bytes 16 to 31 the CBC IV, so a
						// 32-byte hash splits exactly into the two.
						byte[] cKey = Arrays.copyOfRange(session, 0, 16);
						byte[] flatValue = Arrays.copyOfRange((byte[]) account.sessionData, 16, 32);
						byte[] encryptedMessage = Base64.decode(actionResult.getInstanceData().getCipherText(), 11);
						SecretKeySpec keySpec = new SecretKeySpec(cKey, "AES");
						Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
						cipher.init(2, keySpec, new IvParameterSpec(flatValue));
						byte[] plain = cipher.doFinal(encryptedMessage);
						// This conversion uses the platform default charset, which is UTF-8 on
						// Android.
						respStr = new String(plain);
					} else {
						respStr = null;
					}
				} else {
					respStr = null;
				}
			} catch (Exception ex) {
				Logger.log((String) account.tag, ex.toString());
				ex.printStackTrace();
				respStr = null;
			}
		} else {
			respStr = null;
		}

		if (respStr != null && respStr.length() != 0) {
			try {
				decoded = AppUtils.base64Decode(respStr);
			} catch (Exception e) {
				String message = e.toString();
				Logger.log(activity.logTag, message);
				e.printStackTrace();
			}

			if (decoded != null && decoded.length() != 0) {
				// The decoded protocol and the transaction id go to FidoActivity through the
				// shared launcher, whose result returns to ViewCallback 16.
				Intent intent = new Intent(activity, FidoActivity.class);
				intent.putExtra("pushProtocol", decoded);
				intent.putExtra("transactionId", activity.getViewModel().token);
				activity.activityLauncher.launch(intent);
			} else {
				PasscodeActivity2.showResourceDialog(activity, 2131951761, 2131952035,
						new MsgRelayDialogClickListener(activity, 7), null, null, 0x74);
			}
		} else {
			PasscodeActivity2.showResourceDialog(activity, 2131951761, 2131952036,
					new MsgRelayDialogClickListener(activity, 6), null, null, 0x74);
		}


	}
}
