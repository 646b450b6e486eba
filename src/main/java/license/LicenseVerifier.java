package license;

import android.content.Context;

import com.fendetra.androidustk;
import com.fendetra.fidota.util.LicenseCheck;

/**
 * The FIDO library's licence check as ccia's FidoManager calls it: the licence text is decoded the way
 * fidota's LicenseCheck decodes it (fields 0-4, field 3 the "$" info, field 4 the app key), and the
 * toolkit must accept it (init for a library caller, checkLicense for an app or web caller).
 */
public final class LicenseVerifier {
    public final String tag = LicenseVerifier.class.getSimpleName();

    public static String[] parse(String licence) {
        return LicenseCheck.decode(licence);
    }

    public final boolean verify(Context context, String[] parts) {
        try {
            androidustk.SetAppInfo(context);
            new androidustk().init(parts[4]);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final boolean verifyForUser(Context context, String userId, String[] parts) {
        try {
            androidustk.SetAppInfo(context);
            androidustk toolkit = new androidustk();
            toolkit.init(parts[4]);
            return toolkit.checkLicense(userId, parts[4]);
        } catch (Exception e) {
            return false;
        }
    }

    public final boolean verifyForUserExtended(Context context, String userId, String[] parts) {
        return verifyForUser(context, userId, parts);
    }
}
