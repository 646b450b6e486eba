package start;

import static org.junit.Assert.assertEquals;

import com.fendetra.android.common.FendetraSign;
import com.fendetra.android.view.CertMenuActivity;
import com.fendetra.android.view.IntroActivity;
import com.fendetra.android.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Each program from its Application and launcher, as the host starts it (ccia's launcher is not in the build yet). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    @Config(application = FendetraSign.class)
    public void androidStartsAtIntroThenMainAndItsTiles() throws Exception {
        try (Start.Host host = new Start.Host("android")) {
            assertEquals(IntroActivity.class, host.run(List.of()).getClass());
            host.step("wait 3000");
            assertEquals(MainActivity.class, host.top().getClass());
            host.step("tap main_btn_cert_menu");
            assertEquals(CertMenuActivity.class, host.top().getClass());
            host.step("back");
            assertEquals(MainActivity.class, host.top().getClass());
        }
    }
}
