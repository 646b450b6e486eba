package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.provider.Settings;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import adserver.AdServer;
import androidkeystore.AndroidKeyStoreProvider;
import versionserver.VersionServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.pluginapi.config.GlobalConfigProvider;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSigningInfo;
import org.robolectric.util.ReflectionHelpers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Map;

/**
 * The start of both programs under Robolectric (the host): the program's Application class, then its launcher
 * activity as the manifest declares it, then a short list of user steps. After each step it prints the activity on
 * top, any dialog shown and the texts on the screen, and writes a PNG of the screen.
 *
 * <pre>mvn -o -q test -Dtest=Start -Dprogram=android -Dsteps='wait 3000; tap Certificates; back' [-Dstepfile=F]</pre>
 *
 * Steps: {@code tap ID-NAME|TEXT}, {@code type ID-NAME TEXT}, {@code back}, {@code wait [MS]}.
 */
@RunWith(Start.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /** Each program's Application class and the package of its launcher. */
    static final Map<String, String[]> PROGRAMS = Map.of(
            "ccia", new String[] {"com.fendetra.ccia.MainApplication", "com.fendetra.ccia."},
            "android", new String[] {"com.fendetra.android.common.FendetraSign", "com.fendetra.android."});

    @Test
    public void run() throws Exception {
        try (Host host = new Host(program())) {
            host.run(steps());
        }
    }

    static String program() {
        return System.getProperty("program", "ccia");
    }

    static List<String> steps() throws Exception {
        String file = System.getProperty("stepfile");
        String text = file != null ? Files.readString(new File(file).toPath()) : System.getProperty("steps", "");
        List<String> steps = new ArrayList<>();
        for (String s : text.split("[;\n]")) {
            if (!s.isBlank()) steps.add(s.trim());
        }
        return steps;
    }

    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            // Robolectric no longer reads buildGlobalConfig(): the global config comes from this provider
            super(testClass, defaultInjector().bind(GlobalConfigProvider.class, Runner::programConfig).build());
        }

        /** The Application of the program named by -Dprogram. */
        static Config programConfig() {
            String[] program = PROGRAMS.get(program());
            try {
                Class<? extends Application> app =
                        Class.forName(program[0], false, Runner.class.getClassLoader()).asSubclass(Application.class);
                return new Config.Builder().setApplication(app).build();
            } catch (ClassNotFoundException e) {
                System.out.println("(" + program[0] + " is not in the build yet: a plain Application stands in)");
                return new Config.Builder().build();
            }
        }
    }

    /** Plays the user on one program: follows the activities that it starts, and back. */
    public static class Host implements AutoCloseable {
        final String program;
        final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        final Deque<Intent> startedFor = new ArrayDeque<>();
        final File out = new File(System.getProperty("screens", "app/target/screens"));
        int shot;

        final AdServer ads;
        /** The version server; it publishes the installed version unless a test set another before run. */
        public final VersionServer versions;

        public Host(String program) throws Exception {
            this.program = program;
            this.ads = new AdServer();
            this.versions = new VersionServer();
        }

        @Override
        public void close() {
            ads.stop();
            versions.stop();
        }

        /** Starts the launcher, then plays each step; returns the activity on top at the end. */
        public Activity run(List<String> steps) throws Exception {
            device();
            start(launcher());
            show("start");
            for (String step : steps) {
                step(step);
                show(step);
            }
            return top();
        }

        /**
         * The device's part: the ad and version server stand-ins, its keystore, external storage mounted with room free,
         * its ANDROID_ID (a device always has one; Robolectric's is unset), and the user allowing each permission that
         * the manifest asks for. AsyncTasks run as they are started, so that a wait step sees what they post.
         */
        void device() throws Exception {
            ads.start(); // the android app's ad feeds, on 127.0.0.1
            System.setProperty("fendetra.adServer", ads.url());
            Application context = RuntimeEnvironment.getApplication();
            if (versions.version() == null) {
                versions.setVersion(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName, "");
            }
            versions.start();
            System.setProperty("fendetra.versionServer", versions.url());
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            AndroidKeyStoreProvider.install();
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
            Application app = RuntimeEnvironment.getApplication();
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c81d04b7e65");
            String[] asked = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (asked != null) shadowOf(app).grantPermissions(asked);
            sign(app);
        }

        /** Gives the installed app a signing certificate, as an installed app has: a self-signed one made here. */
        public static void sign(Context context) throws Exception {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            X500Name name = new X500Name("CN=app signer");
            Date now = new Date();
            byte[] cert = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, now, new Date(now.getTime() + 86400000L),
                    name, pair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate()))
                    .getEncoded();
            PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
            info.signingInfo = ReflectionHelpers.callConstructor(SigningInfo.class);
            ((ShadowSigningInfo) Shadow.extract(info.signingInfo)).setSignatures(new Signature[] {new Signature(cert)});
        }

        public Activity top() {
            return stack.isEmpty() ? null : stack.peek().get();
        }

        Intent launcher() {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Application app = RuntimeEnvironment.getApplication();
            main.setPackage(app.getPackageName());
            for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
                if (info.activityInfo.name.startsWith(PROGRAMS.get(program)[1])) {
                    return new Intent(main).setClassName(app, info.activityInfo.name);
                }
            }
            throw new IllegalStateException("the manifest declares no launcher of " + program + " yet");
        }

        void start(Intent intent) throws ClassNotFoundException {
            Application app = RuntimeEnvironment.getApplication();
            if (intent.getComponent() == null) {
                ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                if (info == null) {
                    System.out.println("(no activity of this program handles " + intent + ")");
                    return;
                }
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (!stack.isEmpty()) stack.peek().pause().stop();
            stack.push(Robolectric.buildActivity(cls, intent).setup());
        }

        void step(String step) throws Exception {
            String[] w = step.split("\\s+", 3);
            switch (w[0]) {
                case "tap":
                    View v = find(step.substring(4).trim());
                    while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                    if (v == null) throw new IllegalArgumentException("nothing to tap: " + step);
                    if (v.isEnabled()) v.performClick(); // a disabled control takes no tap
                    else System.out.println("(" + step.substring(4).trim() + " is disabled)");
                    break;
                case "type":
                    View field = find(w[1]);
                    if (!(field instanceof EditText)) throw new IllegalArgumentException("no field: " + w[1]);
                    ((EditText) field).setText(w.length > 2 ? w[2] : "");
                    break;
                case "back":
                    Dialog dialog = dialog();
                    if (dialog != null) dialog.onBackPressed();
                    else top().onBackPressed();
                    break;
                case "wait": // in 100 ms slices, with a little real time for the app's background threads to post
                    int more = 200; // up to 2 s more real time in all while one of the app's threads still works
                    for (long ms = w.length > 1 ? Long.parseLong(w[1]) : 0; ms >= 0; ms -= 100) {
                        Thread.sleep(10);
                        for (; more > 0 && appThreadRunning(); more--) Thread.sleep(10);
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(ms, 100)));
                    }
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + step);
            }
            settle();
        }

        /** Whether one of the app's own threads (a Thread subclass of its code, as Intro's copy thread) is still working. */
        static boolean appThreadRunning() {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getClass().getName().startsWith("com.fendetra.") && t.getState() == Thread.State.RUNNABLE) return true;
            }
            return false;
        }

        /** Runs the main looper, then follows each activity started and each one finished. */
        void settle() throws Exception {
            for (boolean moved = true; moved; ) {
                shadowOf(Looper.getMainLooper()).idle();
                moved = false;
                Activity top = top();
                if (top == null) return;
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (started != null) {
                    startedFor.push(started);
                    start(started);
                    moved = true;
                } else if (top.isFinishing()) {
                    ActivityController<? extends Activity> done = stack.pop();
                    Intent request = startedFor.isEmpty() ? null : startedFor.pop();
                    int resultCode = shadowOf(top).getResultCode(); // the result as finish() left it
                    Intent result = shadowOf(top).getResultIntent();
                    done.pause().stop().destroy();
                    if (!stack.isEmpty()) {
                        try { // onActivityResult, where the activity was started for a result
                            shadowOf(stack.peek().get()).receiveResult(request, resultCode, result);
                        } catch (RuntimeException notForResult) {
                            // started without a request code: no result to hand back
                        }
                        stack.peek().restart().resume();
                    }
                    moved = true;
                }
            }
        }

        /** The latest dialog that the activity on top shows. */
        Dialog dialog() {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                Context owner = shown.get(i).getContext();
                while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
                    owner = ((ContextWrapper) owner).getBaseContext();
                }
                if (owner == top() && shown.get(i).isShowing()) return shown.get(i);
            }
            return null;
        }

        View find(String target) {
            Dialog d = dialog();
            View found = d != null ? find(d.getWindow().getDecorView(), target) : null;
            return found != null ? found : find(top().getWindow().getDecorView(), target);
        }

        View find(View root, String target) {
            int id = root.getResources().getIdentifier(target, "id", RuntimeEnvironment.getApplication().getPackageName());
            if (id != 0) {
                View v = root.findViewById(id);
                if (v != null && v.isShown()) return v;
            }
            List<View> all = new ArrayList<>();
            collect(root, all);
            for (View v : all) {
                CharSequence text = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
                if (text != null && text.toString().trim().equals(target)) return v;
            }
            return null;
        }

        void collect(View v, List<View> into) {
            if (!v.isShown()) return;
            into.add(v);
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), into);
            }
        }

        void show(String step) throws Exception {
            Activity top = top();
            StringBuilder s = new StringBuilder("== " + step + " -> " + (top == null ? "no activity" : top.getClass().getName()));
            texts(top == null ? null : top.getWindow().getDecorView(), s);
            Dialog d = dialog();
            if (d != null) {
                s.append("\n  dialog ").append(d.getClass().getSimpleName()).append(':');
                texts(d.getWindow().getDecorView(), s);
            }
            System.out.println(s);
            if (top != null) png(top.getWindow().getDecorView(), d == null ? null : d.getWindow().getDecorView());
        }

        void texts(View root, StringBuilder s) {
            if (root == null) return;
            List<View> all = new ArrayList<>();
            collect(root, all);
            for (View v : all) {
                if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                    String id = v.getId() > 0 ? "[" + v.getResources().getResourceEntryName(v.getId()) + "] " : "";
                    s.append("\n  ").append(id).append(((TextView) v).getText().toString().replace('\n', ' '));
                }
            }
        }

        void png(View screen, View dialog) throws Exception {
            if (screen.getWidth() == 0) return;
            Bitmap b = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            screen.draw(c);
            if (dialog != null && dialog.getWidth() > 0) {
                c.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
                dialog.draw(c);
            }
            out.mkdirs();
            File f = new File(out, program + "-" + (shot++) + ".png");
            try (FileOutputStream o = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            System.out.println("  screen: " + f.getPath());
        }
    }
}
