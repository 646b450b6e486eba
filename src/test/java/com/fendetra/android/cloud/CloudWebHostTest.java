package com.fendetra.android.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.fendetra.android.R;
import com.fendetra.android.cloud.connection.WebInterface;
import com.fendetra.android.cloud.view.CloudIntroActivity;
import com.fendetra.android.cloud.view.CloudMainActivity;
import com.fendetra.android.cloud.view.CloudNonMemberActivity;
import com.fendetra.android.cloud.view.PDFShareActivity;
import com.fendetra.android.common.FendetraSign;
import com.fendetra.fidota.error.FidoErrorDefine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The cloud screens: the intro's route, a shared PDF handed through to the web host, and the web host's JavaScript
 * bridge (WebInterface), called directly because Robolectric's WebView loads no page; its answers are read from the
 * script the WebView was given.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FendetraSign.class)
public class CloudWebHostTest {

    private static String jwt(long expSeconds) {
        String payload = "{\"exp\":" + expSeconds + ",\"iat\":0}";
        int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
        return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                + Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), flags) + ".";
    }

    /** Makes one bridge call, runs its callback task, and returns the script it gave the WebView (null if none). */
    private interface Call {
        void run() throws Exception;
    }

    private static String answer(WebView webView, Call call) throws Exception {
        ShadowWebView shadow = shadowOf(webView);
        String before = shadow.getLastEvaluatedJavascript();
        call.run();
        for (int i = 0; i < 50 && shadow.getLastEvaluatedJavascript() == before; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String script = shadow.getLastEvaluatedJavascript();
        return script == before ? null : script;
    }

    @Test
    public void introOpensTheViewerForAMemberAndTheNonMemberPageOtherwise() {
        CloudIntroActivity intro = Robolectric.buildActivity(CloudIntroActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("https://cloud.example:8443/non/member/view",
                shadowOf(intro).getNextStartedActivity().getStringExtra("InitPage"));

        FendetraSign.Companion.setSharedPreferenceData(intro, "SecaasInfo", "accessToken", jwt(4102444800L));
        intro = Robolectric.buildActivity(CloudIntroActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(CloudMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://cloud.example:8443/pdf/view", next.getStringExtra("InitPage"));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void introLeftAndResumedWithinItsSecondForwardsOnce() {
        ActivityController<CloudIntroActivity> intro = Robolectric.buildActivity(CloudIntroActivity.class).setup();
        intro.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(shadowOf(intro.get()).getNextStartedActivity());
        assertNull(shadowOf(intro.get()).getNextStartedActivity());
    }

    @Test
    public void aSharedPdfReachesThePageOnce() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "share");
        dir.mkdirs();
        File pdf = new File(dir, "contract.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 test".getBytes(StandardCharsets.UTF_8));
        Uri uri = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.fendetra.android.cloud.fileprovider", pdf);
        // The file provider answers the name and size; the content is served by Robolectric's resolver (a provider's
        // file descriptor can't be opened on this JVM).
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri,
                () -> new ByteArrayInputStream("%PDF-1.4 test".getBytes(StandardCharsets.UTF_8)));
        FendetraSign.Companion.setSharedPreferenceData(RuntimeEnvironment.getApplication(), "SecaasInfo", "accessToken", jwt(4102444800L));

        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, uri);
        PDFShareActivity share = Robolectric.buildActivity(PDFShareActivity.class, send).setup().get();
        Intent forward = shadowOf(share).getNextStartedActivity();
        assertEquals(103, forward.getIntExtra("requestCode", 0));
        assertEquals("contract.pdf", forward.getStringExtra("FileName"));
        assertEquals("https://docs.service.example:8443/pdf/view", forward.getStringExtra("InitPage"));

        CloudMainActivity main = Robolectric.buildActivity(CloudMainActivity.class, forward).setup().get();
        WebView webView = main.findViewById(R.id.cloud_webview);
        assertEquals("https://docs.service.example:8443/pdf/view", shadowOf(webView).getLastLoadedUrl());
        WebInterface bridge = (WebInterface) shadowOf(webView).getJavascriptInterface("CloudInterface");

        // The tab follows the page: the decrypt section marks its tab and is remembered.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://docs.service.example:8443/pdf/decrypt/view");
        assertTrue(main.findViewById(R.id.tab_decrypt).isSelected());
        assertEquals("decrypt", FendetraSign.Companion.getSharedPreferenceData(main, "SecaasInfo", "webviewTab"));

        String base64 = Base64.encodeToString("%PDF-1.4 test".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        assertEquals("javascript:externalPdfCallback('" + base64 + "', 'contract.pdf')",
                answer(webView, () -> bridge.externalPdf("x", "contract.pdf")));
        assertNull(answer(webView, () -> bridge.externalPdf("x", "contract.pdf")));
    }

    @Test
    public void tokenStatesFollowTheStoredTokensAndFidoKeepsItsLicenceCheck() throws Exception {
        CloudMainActivity main = Robolectric.buildActivity(CloudMainActivity.class).setup().get();
        WebView webView = main.findViewById(R.id.cloud_webview);
        WebInterface bridge = (WebInterface) shadowOf(webView).getJavascriptInterface("CloudInterface");

        assertEquals("javascript:getTokenInfoCallback('0', '',  '')", answer(webView, bridge::getTokenInfo));

        String expired = jwt(1000L);
        String valid = jwt(4102444800L);
        bridge.sendEigenvalue(expired, null, "1");   // refused: division 1 needs both tokens
        bridge.sendEigenvalue(expired, valid, "1");
        assertEquals("javascript:getTokenInfoCallback('2', '" + expired + "',  '" + valid + "')",
                answer(webView, bridge::getTokenInfo));
        bridge.sendEigenvalue(valid, null, "2");     // a renewed access token alone
        assertEquals("javascript:getTokenInfoCallback('1', '" + valid + "',  '" + valid + "')",
                answer(webView, bridge::getTokenInfo));

        String script = answer(webView, () -> bridge.fidoRegStep1("FIDO", "not-a-licence",
                "{\"op\":\"Reg\",\"id\":\"kim\",\"serviceName\":\"cloud\",\"bioType\":\"4\",\"appKey\":\"not-a-licence\"}"));
        assertNotNull(script);
        assertTrue(script, script.startsWith("javascript:fidoResultCallback("));
        assertTrue(script, script.contains("\"errCode\":\"" + FidoErrorDefine.ErrorCode.FIDO_LICENSE_CHECK_ERROR.value() + "\""));
    }

    @Test
    public void onlyTheNonMemberPinOpensItsAuthButtonAndThePageHearsTheResult() throws Exception {
        CloudMainActivity main = Robolectric.buildActivity(CloudMainActivity.class).setup().get();
        WebView webView = main.findViewById(R.id.cloud_webview);
        WebInterface bridge = (WebInterface) shadowOf(webView).getJavascriptInterface("CloudInterface");
        bridge.nonMemberFidoAuth();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(211, started.requestCode);

        CloudNonMemberActivity nonMember = Robolectric.buildActivity(CloudNonMemberActivity.class, started.intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] fields = {R.id.et_passcode1, R.id.et_passcode2, R.id.et_passcode3, R.id.et_passcode4, R.id.et_passcode5, R.id.et_passcode6};
        for (int field : fields) {
            ((EditText) dialog.findViewById(field)).setText("7");
        }
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_commit_btn).performClick();
        assertEquals("", ((EditText) dialog.findViewById(R.id.et_passcode6)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.success_view).getVisibility());

        for (int i = 0; i < fields.length; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(String.valueOf(i + 1));
        }
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.success_view).getVisibility());
        dialog.findViewById(R.id.bt_non_member_auth).performClick();
        assertTrue(nonMember.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(nonMember).getResultCode());

        assertEquals("javascript:nonMemberFidoAuthCallback('0')",
                answer(webView, () -> shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null)));
    }
}
