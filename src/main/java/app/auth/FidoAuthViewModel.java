/*
 * Drives one FIDO request from an encoded request string to a FidoResult delivered through an
 * Android Handler. parseRequest decodes the Base64 string and parses it into request. applyRequest
 * reads such a protocol object to set serverUrl, either requestType or requestCode, and a request
 * key that it also writes to AppConstants. requestServer posts params on the IO dispatcher when a
 * server URL exists, and processResponse turns the server reply into a handler message. Order
 * matters: processResponse sends nothing until applyRequest has set a non-null requestType and
 * fidoManager has been assigned.
 */
package app.auth;

import android.os.Handler;
import android.os.Message;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelKt;
import app.fido.FidoClient;
import app.fido.client.FidoManager;
import app.fido.log.Logger;
import app.fido.passcode.SecurePrefs;
import app.fido.util.AppUtils;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import com.fendetra.ccia.model.data.HttpResult;
import com.fendetra.ccia.ui.activity.FidoActivity;
import com.fendetra.fidota.error.FidoErrorDefine;
import com.fendetra.fidota.error.FidoResult;
import com.google.gson.Gson;
import com.fendetra.fidota.model.FidoProtocol;
import com.fendetra.fidota.common.CCFido;
import com.fendetra.fidota.model.uafrequest.RequestResultMsg;
import com.fendetra.fidota.model.uafrequest.UafRequest;
import com.fendetra.fidota.model.uafrequest.UafRequestPolicyAcceptedObj;
import kotlin.jvm.internal.Intrinsics;
import app.registration.AppConstants;
import app.registration.FidoRequestType;

import java.util.ArrayList;
import java.util.HashMap;

public final class FidoAuthViewModel extends BaseViewModel {
    public SecurePrefs uafInterface;
    public String userId;
    public String appID;
    public String requestKey;
    public String serverUrl;
    public String facetID;
    public String authType;
    public String transactionId;
    public String transactionText;
    public FidoProtocol request;
    public String authReqStr;
    public String serviceName;
    public FidoRequestType requestType;
    /**
     * Only the PIN pad path of applyRequest writes this: 200 for "Reg", 202 for "Modify", 205 for
     * "Dereg". Any other op leaves the earlier value in place.
     */
    public int requestCode;
    public int errorCount;
    /**
     * Set by mapRequestType for "Dereg", which otherwise maps to plain authentication; nothing
     * here ever clears it.
     */
    public boolean isDereg;
    /**
     * Set by mapRequestType for "InitReg", which maps to the same registration type as "Reg";
     * nothing here clears it.
     */
    public boolean isInitReg;
    /**
     * processResponse returns without sending a message while this is null.
     */
    public FidoManager fidoManager;
    /**
     * Receives an HttpResult. requestServer posts its missing-URL failure here, and
     * HttpResultLambda sets the result it captured.
     */
    public final MutableLiveData resultLiveData = new MutableLiveData();
    public final int iniReq = 100;
    public final int regReq = 200;
    public final int authReq = 300;
    public AuthStatus status = AuthStatus.UNKNOWN;

    public int statusCode = 100;
    public int userVerification;
    public String productType;
    public String browserPackage;
    public String browserType;

    /**
     * Any exception from decoding or parsing is logged and swallowed, and request keeps its
     * earlier value.
     */
    public final void parseRequest(String authReqStr) {
        try {
            // The parameter is reused to hold the decoded JSON text.
            authReqStr = AppUtils.base64Decode(authReqStr);
            this.request = (FidoProtocol) new Gson().fromJson(authReqStr, FidoProtocol.class);
        } catch (Exception e) {
            String errorMessage = e.toString();
            Logger.error(this.simpleName, errorMessage);
            e.printStackTrace();
        }
    }

    /**
     * Maps an op string to a FidoRequestType and logs a matching label. A null or unknown op
     * returns null and logs an empty label. For "Auth", the transaction text decides: "Auth" with
     * text "Pay 10" gives REQ_TRANSACTION_CONFIRMATION, while null or "" gives REQ_AUTHENTICATION.
     */
    public final FidoRequestType mapRequestType(String type, String transactionText) {
        FidoRequestType requestType;
        String logType;
        if (type != null) {
            switch (type) {
                case "InitReg":
                    this.isInitReg = true;
                    requestType = FidoRequestType.REQ_REGISTRATION;
                    logType = "INIT_REG";
                    break;
                case "Reg":
                    requestType = FidoRequestType.REQ_REGISTRATION;
                    logType = "REG";
                    break;
                case "DirectDereg":
                    requestType = FidoRequestType.REQ_DEREGISTRATION;
                    logType = "DIRECT_DEREG";
                    break;
                case "Auth":
                    if (transactionText != null && transactionText.length() != 0) {
                        requestType = FidoRequestType.REQ_TRANSACTION_CONFIRMATION;
                        logType = "TC";
                    } else {
                        requestType = FidoRequestType.REQ_AUTHENTICATION;
                        logType = "AUTH";
                    }
                    break;
                case "Dereg":
                    // Deregistration first authenticates the user
                    this.isDereg = true;
                    requestType = FidoRequestType.REQ_AUTHENTICATION;
                    logType = "DEREG";
                    break;
                case "RegStatus":
                    requestType = FidoRequestType.REQ_REGISTRATION_STATE;
                    logType = "REG_STATE";
                    break;
                default:
                    requestType = null;
                    logType = "";
                    break;
            }
        } else {
            requestType = null;
            logType = "";
        }
        // Logged on every call, including unmatched ops, which log an empty label.
        AppUtils.logSelectItem("FIDO", logType, "FIDO");
        return requestType;
    }

    /**
     * A null argument changes nothing. authType chooses the path. "FIDO_PINPAD", or no authType
     * together with no server URL, sets only requestCode and leaves requestType null. "FIDO", or
     * no authType with a URL, maps the op through mapRequestType. Any other authType gives null.
     * The key is built as serviceName + "_*" + id, with "_*KF" added when serviceType is 1, so
     * "bank", 42 and type 1 give "bank_*42_*KF".
     */
    public final void applyRequest(FidoProtocol authRequestInfo) {
        FidoRequestType mapRequestType;
        if (authRequestInfo != null) {
            this.serverUrl = authRequestInfo.getFidoServerUrl();
            String authType = this.authType;
            // Empty counts the same as null here. Both this test and the server URL test decide
            // which branch runs.
            boolean noAuthType = authType == null || authType.length() == 0;
            String serverUrl = this.serverUrl;
            if (Intrinsics.areEqual(authType, "FIDO_PINPAD") || (noAuthType && (serverUrl == null || serverUrl.length() == 0))) {
                // PIN pad requests only set a request code
                String type = authRequestInfo.getOp();
                if (type != null) {
                    // Each hash match is confirmed with equals on the literal, so a different
                    // string with the same hash does not set a code.
                    int hashCode = type.hashCode();
                    if (hashCode != -1984928550) {
                        if (hashCode != 82036) {
                            if (hashCode == 65921107 && type.equals("Dereg")) {
                                this.requestCode = 205;
                            }
                        } else if (type.equals("Reg")) {
                            this.requestCode = 200;
                        }
                    } else if (type.equals("Modify")) {
                        this.requestCode = 202;
                    }
                }
                mapRequestType = null;
            } else if (Intrinsics.areEqual(authType, "FIDO") || noAuthType) {
                mapRequestType = mapRequestType(authRequestInfo.getOp(), authRequestInfo.getContent());
            } else {
                mapRequestType = null;
            }
            // Overwritten on every non-null call, so the PIN pad path clears a type mapped by an
            // earlier call.
            this.requestType = mapRequestType;
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(authRequestInfo.getServiceName());
            stringBuffer.append("_*");
            stringBuffer.append(authRequestInfo.getId());
            if (authRequestInfo.getServiceType() == 1) {
                stringBuffer.append("_*KF");
            }
            String key = stringBuffer.toString();
            Intrinsics.checkNotNullExpressionValue(key, "toString(...)");
            this.requestKey = key;
            // Stored in a static as well as in this instance, so other code reading AppConstants
            // sees the key of the most recent request.
            AppConstants.REQUEST_KEY = key;
            if (authRequestInfo.getServiceType() == 1) {
                AppConstants.KEY_FLAG = 1;
            } else {
                AppConstants.KEY_FLAG = 0;
            }
        }
    }

    /**
     * With a null or empty serverUrl, it posts a failed HttpResult synchronously and launches
     * nothing. Otherwise it returns at once, and the post runs in viewModelScope, which is
     * cancelled when the view model is cleared.
     */
    public final void requestServer(HashMap params) {
        String url = this.serverUrl;
        if (url == null || url.length() == 0) {
            this.resultLiveData.setValue(new HttpResult(false, "FIDO 서버 url 정보가 없습니다."));
            return;
        }
        CoroutineScope viewModelScope = ViewModelKt.getViewModelScope(this);
        CoroutineDispatcher io = Dispatchers.getIO();
        // The exception handler is added to the IO context, so an exception thrown in
        // HttpPostCoroutine goes to exceptionHandler.
        BuildersKt.launch(viewModelScope, io.plus(this.exceptionHandler), CoroutineStart.DEFAULT, new HttpPostCoroutine(this, params, null));
    }

    /**
     * Returns silently when fidoManager, requestType or authReqStr is missing. Each branch starts
     * with NO_ERROR "SUCCESS", and every failed check overwrites the code and message, so the
     * handler gets one message carrying the first check that failed, or success.
     * REQ_REGISTRATION_STATE falls to default and sends no message.
     */
    public final void processResponse(String authReqStr, Handler handler) {
        Intrinsics.checkNotNullParameter(handler, "handler");
        FidoManager fidoManager = this.fidoManager;
        if (fidoManager == null) {
            return;
        }
        FidoRequestType fidoRequestType = this.requestType;
        if (fidoRequestType == null || authReqStr == null || authReqStr.isEmpty()) {
            return;
        }
        Message message = new Message();
        // requestType is non-null here; the check above returns when it is null.
        switch (fidoRequestType) {
            case REQ_REGISTRATION: {
                FidoClient fidoClient = fidoManager.client;
                // The manager's activity becomes the client's context and is cast to FidoActivity
                // for the SecurePrefs created after the licence check.
                FidoActivity activity = (FidoActivity) (fidoClient.context = fidoManager.activity);
                FidoResult fidoResult = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");
                Gson jsonMapper = new Gson();
                RequestResultMsg requestEnvelope = (RequestResultMsg) jsonMapper.fromJson(authReqStr, RequestResultMsg.class);
                // The envelope's uafRequest is itself a JSON array string, so it is parsed a
                // second time.
                UafRequest[] sessions = (UafRequest[]) jsonMapper.fromJson(requestEnvelope.getUafRequest(), UafRequest[].class);
                // The token is set before any check, so error results carry it too.
                fidoResult.setAuthToken(requestEnvelope.getTransactionSerialCode());
                if (sessions == null || sessions.length == 0) {
                    fidoResult.setErrCode(FidoErrorDefine.ErrorCode.UAF_REQUEST_COUNT_IS_EMPTY.value());
                    fidoResult.setErrMessage("UafRequest count is 0.");
                } else {
                    // The first request becomes the static shared session that the checks below
                    // read. Any further elements are ignored.
                    FidoClient.sharedSession = sessions[0];
                    CCFido.getInstance();
                    UafRequest uafRequest = FidoClient.sharedSession;
                    if (uafRequest == null) {
                        fidoResult.setErrCode(FidoErrorDefine.ErrorCode.UAF_REQUEST_COUNT_IS_EMPTY.value());
                        fidoResult.setErrMessage("UafRequest count is 0.");
                    } else if (uafRequest.getPolicy() == null) {
                        fidoResult.setErrCode(FidoErrorDefine.ErrorCode.UAF_REQUEST_POLICY_IS_EMPTY.value());
                        fidoResult.setErrMessage("There is no UafRequest policy.");
                    } else if (FidoClient.sharedSession.getPolicy().getAccepted() != null) {
                        ArrayList accepted = FidoClient.sharedSession.getPolicy().getAccepted();
                        // Flags of the first accepted entry listing the licence key; 512 when none does
                        int index = 0;
                        int flags;
                        while (true) {
                            if (index >= accepted.size()) {
                                flags = 512;
                                break;
                            }
                            if (((UafRequestPolicyAcceptedObj) ((ArrayList) accepted.get(index)).get(0)).getAaid().contains(CCFido.getInstance().getAAID())) {
                                flags = ((UafRequestPolicyAcceptedObj) ((ArrayList) accepted.get(index)).get(0)).getUserVerification();
                                break;
                            }
                            index++;
                        }
                        // Bit 0x200 marks the licence failure. For example, flags 0x202 give
                        // LICENSE ERROR and 0x002 go on to the facet check. When no accepted entry
                        // matches, flags stay 512, so the result is always the licence error.
                        if ((flags & 0x200) == 512) {
                            fidoResult.setErrCode(FidoErrorDefine.ErrorCode.FIDO_LICENSE_CHECK_ERROR.value());
                            fidoResult.setErrMessage("LICENSE ERROR");
                        } else {
                            // Key storage is created only after the licence check passes and
                            // before the facet check.
                            fidoClient.keyStorage = new SecurePrefs(activity);
                            String facet = AppConstants.FACET;
                            if (!fidoClient.isTrustedFacet()) {
                                fidoResult.setErrCode(FidoErrorDefine.ErrorCode.UNTRUSTED_FACET_ID.value());
                                fidoResult.setErrMessage("UNTRUSTED FACET ID");
                            }
                        }
                    } else {
                        fidoResult.setErrCode(FidoErrorDefine.ErrorCode.UAF_REQUEST_POLICY_ACCEPTED_IS_EMPTY.value());
                        fidoResult.setErrMessage("There is no accepted UafRequest policy.");
                    }
                }
                message.obj = fidoResult;
                handler.sendMessage(message);
                break;
            }
            case REQ_AUTHENTICATION:
            case REQ_DEREGISTRATION: {
                FidoClient fidoClient = fidoManager.client;
                fidoClient.getClass();
                FidoResult fidoResult = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");
                Gson jsonMapper = new Gson();
                RequestResultMsg requestEnvelope = (RequestResultMsg) jsonMapper.fromJson(authReqStr, RequestResultMsg.class);
                // Only status 1200 proceeds. Any other status, or a reply that parses to null,
                // gives UNKNOWN_ERROR with the raw reply in the message.
                if (requestEnvelope != null && requestEnvelope.getStatusCode() == 1200) {
                    UafRequest[] sessions = (UafRequest[]) jsonMapper.fromJson(requestEnvelope.getUafRequest(), UafRequest[].class);
                    if (sessions != null && sessions.length != 0) {
                        FidoClient.sharedSession = sessions[0];
                        // Without a matching account, the result is NO_SUITABLE_AUTHENTICATOR and
                        // the facet check is skipped.
                        if (!fidoClient.loadMatchingAccount()) {
                            fidoResult.setErrCode(FidoErrorDefine.ErrorCode.NO_SUITABLE_AUTHENTICATOR.value());
                            fidoResult.setErrMessage("NO_SUITABLE_AUTHENTICATOR");
                        } else {
                            fidoClient.keyStorage = new SecurePrefs(fidoClient.context);
                            String facet = AppConstants.FACET;
                            if (!fidoClient.isTrustedFacet()) {
                                fidoResult.setErrCode(FidoErrorDefine.ErrorCode.UNTRUSTED_FACET_ID.value());
                                fidoResult.setErrMessage("UNTRUSTED FACET ID");
                            }
                        }
                    } else {
                        fidoResult.setErrCode(FidoErrorDefine.ErrorCode.IS_FAILED_FIDO_AUTHENTICATION_ERROR.value());
                        fidoResult.setErrMessage("FAILED TO FIDO AUTHENTICATION");
                    }
                } else {
                    fidoResult.setErrCode(FidoErrorDefine.ErrorCode.UNKNOWN_ERROR.value());
                    fidoResult.setErrMessage("UNKNOWN ERROR(" + authReqStr + ")");
                }
                message.obj = fidoResult;
                handler.sendMessage(message);
                break;
            }
            case REQ_TRANSACTION_CONFIRMATION: {
                FidoClient fidoClient = fidoManager.client;
                fidoClient.getClass();
                FidoResult fidoResult = new FidoResult(FidoErrorDefine.ErrorCode.NO_ERROR.value(), "SUCCESS");
                Gson jsonMapper = new Gson();
                RequestResultMsg requestEnvelope = (RequestResultMsg) jsonMapper.fromJson(authReqStr, RequestResultMsg.class);
                // Like the branch above, a null envelope or null sessions give an error result.
                if (requestEnvelope != null && requestEnvelope.getStatusCode() == 1200) {
                    UafRequest[] sessions = (UafRequest[]) jsonMapper.fromJson(requestEnvelope.getUafRequest(), UafRequest[].class);
                    if (sessions != null && sessions.length != 0) {
                        FidoClient.sharedSession = sessions[0];
                        // Same order as authentication: account match, then key storage, then
                        // facet check.
                        if (fidoClient.loadMatchingAccount()) {
                            fidoClient.keyStorage = new SecurePrefs(fidoClient.context);
                            String facet = AppConstants.FACET;
                            if (!fidoClient.isTrustedFacet()) {
                                fidoResult.setErrCode(FidoErrorDefine.ErrorCode.UNTRUSTED_FACET_ID.value());
                                fidoResult.setErrMessage("UNTRUSTED FACET ID");
                            } else {
                                // Only a fully successful confirmation adds the client's
                                // transaction text under TC_CONTENT_MSG.
                                fidoResult.resultSparse.append(FidoResult.FidoResultKey.TC_CONTENT_MSG.value(), fidoClient.transactionText);
                            }
                        } else {
                            fidoResult.setErrCode(FidoErrorDefine.ErrorCode.NO_SUITABLE_AUTHENTICATOR.value());
                            fidoResult.setErrMessage("NO_SUITABLE_AUTHENTICATOR");
                        }
                    } else {
                        fidoResult.setErrCode(FidoErrorDefine.ErrorCode.IS_FAILED_FIDO_AUTHENTICATION_ERROR.value());
                        fidoResult.setErrMessage("FAILED TO FIDO AUTHENTICATION");
                    }
                } else {
                    fidoResult.setErrCode(FidoErrorDefine.ErrorCode.UNKNOWN_ERROR.value());
                    fidoResult.setErrMessage("UNKNOWN ERROR(" + authReqStr + ")");
                }
                message.obj = fidoResult;
                handler.sendMessage(message);
                break;
            }
            // REQ_REGISTRATION_STATE lands here, so no message is sent for it.
            default:
                break;
        }
    }
}
