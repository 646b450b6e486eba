/*
 * Shows a screen where the user types a PC connection code, picks a relay URL from that code and
 * then requests this device's Firebase messaging token. onCreate builds the view binding and then
 * calls runIntegrityChecks. runIntegrityChecks installs the editor listener, creates a five-minute
 * countdown and settles the Android 13 notification permission before enabling the connect button.
 * btnClick chooses the relay URL, lets a system property override it, and hands the URL holder,
 * the code and a main-looper handler to the listener that runs when the token request completes.
 * onDestroy cancels the countdown.
 */
package com.fendetra.ccia.ui.activity;

import app.transport.ViewCallback;

import androidx.core.content.ContextCompat;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import api.ApiClient;

import app.auth.RequestState;

import app.callback.CountdownTickTimer;
import app.callback.FcmTokenCompleteListener;
import app.callback.PasscodeActivity2;
import app.callback.PcConnectDialogListener;
import app.callback.PcConnectEditorActionListener;
import app.callback.PcConnectHandler;
import app.callback.CertListProvider;

import com.fendetra.ccia.R;
import androidx.appcompat.app.ActionBar;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.FirebaseMessaging;

import androidx.activity.result.ActivityResultLauncher;

import androidx.activity.result.contract.ActivityResultContracts;

import app.messaging.token.ActivityBinding;

import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Reflection;

import toolbar.AppBarBinding;

import app.fido.util.AppUtils;

import androidx.lifecycle.ViewModelLazy;

import kotlin.text.StringsKt;

import java.util.Locale;

/**
 * PC 클라우드공인인증 연결 화면입니다.
 */
public final class PcConnectActivity extends PasscodeActivity2 {

	public static final int DEFAULT_FLAGS = 0;

	/**
	 * Set only in onCreate; runIntegrityChecks and btnClick dereference it, so neither may run
	 * before onCreate has assigned it.
	 */
	public ActivityBinding binding;
	/**
	 * Created in runIntegrityChecks and null until then, which is why startConnection and
	 * onDestroy check it for null.
	 */
	public CountdownTickTimer countDownTimer;
	/**
	 * Creates the RequestState view model lazily, on the first getValue call; following the
	 * ViewModelLazy constructor order, the CertListProvider built with 1 supplies the store and
	 * the one built with 0 supplies the factory.
	 */
	public final ViewModelLazy viewModel;

	// 인증요청시 Timeout 시간
	public long timeoutMillis;

	public final ActivityResultLauncher permissionLauncher;

	public PcConnectActivity() {
		CertListProvider factoryProducer = new CertListProvider(this, 0);
		viewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(RequestState.class), new CertListProvider(this, 1), factoryProducer);
		// 5 * 60 * 1000 = 300,000 ms, the limit the countdown is created with in
		// runIntegrityChecks.
		timeoutMillis = 5 * 60 * 1000L;
		ActivityResultContracts.RequestPermission contract = new ActivityResultContracts.RequestPermission();
		// Registered in the constructor because registerForActivityResult must be called before
		// the activity reaches STARTED; the grant result goes to the ViewCallback built with 17.
		permissionLauncher = registerForActivityResult(contract, new ViewCallback(17, this));
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUtils.logScreenView(getString(R.string.title_pc_connect), logTag);
		// Required views are looked up in a fixed order, and missingId is set to each view's id
		// just before its lookup, so when a lookup returns null the exception at the end names
		// exactly that view.
		View view = getLayoutInflater().inflate(2131492907, null, false);
		int missingId = 2131296327;
		if ((FragmentContainerView) view.findViewById(2131296327) != null) {
			missingId = 2131296342;
			View toolbarView = view.findViewById(2131296342);
			if (toolbarView != null) {
				AppBarBinding toolbarBinding = AppBarBinding.bind(toolbarView);
				missingId = R.id.btn_connection;
				Button button = (Button) view.findViewById(R.id.btn_connection);
				if (button != null) {
					missingId = 2131296493;
					TextInputEditText editText = (TextInputEditText) view.findViewById(2131296493);
					if (editText != null) {
						missingId = 2131296603;
						if ((TextInputLayout) view.findViewById(2131296603) != null) {
							missingId = 2131296777;
							if ((ScrollView) view.findViewById(2131296777) != null) {
								missingId = 2131296891;
								TextView textView = (TextView) view.findViewById(2131296891);
								if (textView != null) {
									ConstraintLayout layout = (ConstraintLayout) view;
									binding = new ActivityBinding(layout, toolbarBinding, button, editText, textView);
									setContentView(layout);
									setSupportActionBar((MaterialToolbar) ((AppBarBinding) binding.toolbar).toolbar);

									ActionBar actionBar = getSupportActionBar();
									if (actionBar != null) {
										actionBar.setDisplayHomeAsUpEnabled(true);
									}
									actionBar = getSupportActionBar();
									if (actionBar != null) {
										actionBar.setTitle(R.string.title_pc_connect);
									}

									// Called only after binding is assigned, because
									// runIntegrityChecks reads the button and the edit text from
									// it.
									runIntegrityChecks();
									return;
								}
							}
						}
					}
				}
			}
		}
		// Reached only when one of the required views is absent from the inflated layout.
		throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
	}

	@Override
	public final void runIntegrityChecks() {
		// The superclass checks run first; everything after this relies on binding from onCreate.
		super.runIntegrityChecks();

		// 입력 완료시 처리 로직을 TextInputEditText 에 설정.
		((TextInputEditText) binding.editText).setOnEditorActionListener(new PcConnectEditorActionListener(0, this));

		((Button) binding.button).setEnabled(false);
		// 기본 5분 자동종료
		countDownTimer = new CountdownTickTimer(this, timeoutMillis, 0);

		// Android 13 부터는 Notification 사용을 위해 권한 요청 필요.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// 알림 권한 부여되어 있는 지 확인을 한다.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
				// 알림 권한이 부여됨.
				((Button) binding.button).setEnabled(true);
				// Only this branch and the pre-13 branch enable the button and start the countdown
				// here; the rationale and request branches leave the button disabled.
				startConnection();
			} else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
				// 이전에 권한을 거부한 경우 설명 팝업을 띄운다.
				showResourceDialog(this, R.string.explanation, R.string.need_push_permission,
						new PcConnectDialogListener(this, 0), null,
						new PcConnectDialogListener(this, 1), 84);
			} else {
				// 알림 권한 요청팝업을 띄운다.
				permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
			}
		} else {
			// Android 13 이전, Noti permission 필요없는 경우.
			((Button) binding.button).setEnabled(true);
			startConnection();
		}
	}

	public final void startConnection() {
		// Feeds onTick the full timeout before start is called; both calls are skipped while the
		// timer has not been created.
		if (countDownTimer != null) countDownTimer.onTick(timeoutMillis);
		if (countDownTimer != null) countDownTimer.start();
	}

	@Override
	public final boolean onSupportNavigateUp() {
		// Sends the toolbar up arrow through the back dispatcher, so it acts like a back press.
		getOnBackPressedDispatcher().onBackPressed();
		return true;
	}

	@Override
	public final void onDestroy() {
		// Cancelled before super.onDestroy so the countdown does not keep ticking for a destroyed
		// screen.
		if (countDownTimer != null) countDownTimer.cancel();

		super.onDestroy();
	}

	public final void btnClick(View view) {
		if (view.getId() == R.id.btn_connection) {
			TextInputEditText editText = (TextInputEditText) binding.editText;
			// An empty code stops here with an inline error; this check also guarantees that
			// substring(0, 1) below has a first character to take.
			if (String.valueOf(editText.getText()).length() == 0) {
				editText.requestFocus();
				editText.setError(getString(R.string.pc_enter_connect_code));
			} else {
				showMessageDialog(getString(R.string.title_pc_connect), getString(R.string.pc_connect_confirm));

				// getValue creates the view model on first use; the ApiClient is attached only
				// once and reused on later clicks.
				RequestState state = (RequestState) viewModel.getValue();
				if (state.account == null) {
					state.account = new ApiClient(this);
				}

				String connectCode = String.valueOf(editText.getText());
				String ch = connectCode.substring(0, 1);
				// The URL is kept in a Ref holder, and the handler and the token listener both
				// receive this same holder object.
				Ref.ObjectRef url = new Ref.ObjectRef();

				// Tracing the relay choice: SSLife77 lowercases to sslife77 and takes the first
				// branch; 1234AB starts with a digit and takes the second; AB1234 takes the third.
				// The sslife test wins even when the code starts with a digit.
				String lowerCode = connectCode.toLowerCase(Locale.ROOT);
				if (StringsKt.contains((CharSequence) lowerCode, (CharSequence) "sslife", false)) {
					url.element = "https://relay-a.example:9898/MRS/bo/spi/ReqSPIInterface.do";
				} else if (TextUtils.isDigitsOnly(ch)) {
					url.element = "https://relay-a.example:9090/MRS/bo/spi/ReqSPIInterface.do";
				} else {
					url.element = "https://relay-b.example:9090/MRS/bo/spi/ReqSPIInterface.do";
				}
				// The system property "messagerelay.serverUrl", when set, names the relay server instead.
				url.element = System.getProperty("messagerelay.serverUrl", (String) url.element);

				// The handler is bound to the main looper, so the messages it receives are
				// processed on the UI thread.
				PcConnectHandler pcConnectHandler = new PcConnectHandler(this, url, Looper.getMainLooper());

				// FCM token 을 얻은 뒤 연결 요청을 진행한다.
				FcmTokenCompleteListener fcmTokenCompleteListener =
						new FcmTokenCompleteListener(this, url, connectCode, pcConnectHandler);
				// Token retrieval is asynchronous, so btnClick returns at once and the rest
				// happens when the listener is called.
				FirebaseMessaging.getInstance().getToken().addOnCompleteListener(fcmTokenCompleteListener);
			}
		}
	}
}
