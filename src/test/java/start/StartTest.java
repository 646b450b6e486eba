package start;

import static org.junit.Assert.assertEquals;

import androidx.viewpager.widget.ViewPager;

import com.fendetra.android.R;
import com.fendetra.android.common.FendetraSign;
import com.fendetra.android.view.CertMenuActivity;
import com.fendetra.android.view.IntroActivity;
import com.fendetra.android.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;

/** The android program from its Application and launcher, as the host starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the host runs
public class StartTest {
    @Test
    @Config(application = FendetraSign.class)
    public void androidStartsAtIntroThenMainWithItsBannersAndTiles() throws Exception {
        try (Start.Host host = new Start.Host("android")) {
            host.ads.addBanner("mainAdData", 1, "one.png", png(), null, null, "https://example.com/1");
            host.ads.addBanner("mainAdData", 2, "two.png", png(), null, null, "https://example.com/2");
            host.ads.setRunTime("mainAdData", 5000);
            assertEquals(IntroActivity.class, host.run(List.of()).getClass());
            host.step("wait 3000");
            assertEquals(MainActivity.class, host.top().getClass());
            // the downloaded banners turn at the main feed's run time
            ViewPager banners = host.top().findViewById(R.id.viewPager);
            assertEquals(2, banners.getAdapter().getCount());
            assertEquals(5000L, (long) ReflectionHelpers.getField(banners, "interval"));
            host.step("tap main_btn_cert_menu");
            assertEquals(CertMenuActivity.class, host.top().getClass());
            host.step("back");
            assertEquals(MainActivity.class, host.top().getClass());
        }
    }

    static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
