package errors;

import com.fendetra.fidota.error.FidoErrorDefine;
import com.fendetra.fidota.error.FidoResult;

/** Puts an error code and its message into a FIDO result (the callers' shared outline). */
public final class ErrorUtils {
    public static void setError(FidoErrorDefine.ErrorCode code, FidoResult result, String message) {
        result.setErrCode(code.value());
        result.setErrMessage(message);
    }
}
