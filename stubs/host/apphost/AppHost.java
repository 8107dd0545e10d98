// Plays the Android host's part for a run of the app under Robolectric (the device and the system that
// starts activities and services); used by the launcher and the tests, not part of the app.
package apphost;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Environment;
import android.os.IInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belmenex.bookchildrensapp.service.EPGHeartService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

public final class AppHost {

    /** How long the device's decoder says each clip plays. */
    public static final int CLIP_MILLIS = 3000;

    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    private static final Set<BroadcastReceiver> stickyDelivered = new HashSet<>();

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The keep-alive service, once the app has bound it. */
    public static EPGHeartService service = null;

    /**
     * The device: a TV (no touch screen, so never in touch mode), its one external storage mounted
     * and empty, the app's storage permission granted, every clip known to the media player, the
     * system's package installer, and the keep-alive service bindable.
     */
    public static void prepareDevice() {
        Application app = app();
        // One fixed folder, as a device has one: the app keeps storage paths in static fields.
        Path sdcard = Paths.get("target", "sdcard").toAbsolutePath();
        try {
            if (Files.exists(sdcard)) {
                try (Stream<Path> files = Files.walk(sdcard)) {
                    files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
                }
            }
            Files.createDirectories(sdcard);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        controllers.clear();
        stickyDelivered.clear();
        service = null;
        freshProcess();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(CLIP_MILLIS, 0));
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer,
                IntentFilter.create(Intent.ACTION_VIEW, "application/vnd.android.package-archive"));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, EPGHeartService.class), new ServiceBinder());
    }

    /**
     * Each run of the app on a device starts in a new process; Robolectric keeps the classes loaded
     * from one test to the next, so the app's singletons are cleared here.
     */
    private static void freshProcess() {
        String[][] singletons = {
                {"com.common.commontool.widget.ToastManager", "instance"},
                {"com.belmenex.bookchildrensapp.widget.ToastHelper", "instance"},
                {"com.belmenex.bookchildrensapp.config.UserSession", "instance"},
                {"de.greenrobot.event.EventBus", "defaultInstance"}};
        try {
            for (String[] singleton : singletons) {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Robolectric needs a service's binder before the bind: this one creates the service when the app first uses it. */
    private static final class ServiceBinder extends Binder {
        @Override
        public IInterface queryLocalInterface(String descriptor) {
            if (service == null) {
                service = Robolectric.buildService(EPGHeartService.class).create().get();
                deliverStickyNetworkBroadcast();
            }
            // onBind gets a null intent and runs on every query, unlike Android, which creates the
            // service at the bind and calls onBind once with the bind's intent.
            return service.onBind(null).queryLocalInterface(descriptor);
        }
    }

    /**
     * Connects the device to Wi-Fi or drops every network; the system's broadcast of the change is
     * sent only when asked, as an app that is already running would get it.
     */
    public static void setOnline(boolean online, boolean broadcast) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).clearAllNetworks();
        if (online) {
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            shadowOf(manager).addNetwork(ShadowNetwork.newInstance(1), wifi);
            shadowOf(manager).setActiveNetworkInfo(wifi);
        } else {
            shadowOf(manager).setActiveNetworkInfo(null);
        }
        if (broadcast) {
            // The intent carries no extras, unlike the system's connectivity broadcast, which
            // holds the network's NetworkInfo.
            app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * The user's answer to the system's permission request the activity made: grant or deny, with
     * "ask again" (the rationale) offered after a denial or not.
     */
    public static void answerPermissions(Activity activity, boolean grant, boolean rationale) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            String permission = request.requestedPermissions[i];
            if (grant) {
                shadowOf(app()).grantPermissions(permission);
            } else {
                shadowOf(app()).denyPermissions(permission);
            }
            shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(permission, rationale);
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // One answer covers every permission requested and the callback is called directly, where
        // on Android the user may allow one permission and deny another.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle(100);
    }

    /** Starts the launcher activity the manifest names, as the launcher does. */
    public static Activity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    /** Creates, starts and resumes the activity the intent names. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            deliverStickyNetworkBroadcast();
            controllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Android hands the sticky network broadcast to each receiver that registers for it, on the main
     * thread after the registration returns (Robolectric would call it inside registerReceiver).
     * Done on each start and bind; a test calls it after a dialog registers a receiver.
     */
    public static void deliverStickyNetworkBroadcast() {
        Intent sticky = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        for (ShadowApplication.Wrapper wrapper : new ArrayList<>(shadowOf(app()).getRegisteredReceivers())) {
            // A receiver object is served only once, even if it registers again, and one
            // registered after this runs waits for the next call; Android serves each
            // registration.
            if (stickyDelivered.add(wrapper.broadcastReceiver) && wrapper.intentFilter.matchAction(sticky.getAction())) {
                wrapper.broadcastReceiver.onReceive(wrapper.context, sticky);
            }
        }
    }

    /**
     * Waits until the activity starts another one, then starts it in its place; the first one is
     * destroyed when it has finished, paused otherwise.
     */
    public static Activity follow(Activity from, long timeoutMillis) {
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMillis);
        // The leaving activity is stopped or destroyed before the next one is created, unlike
        // Android, which does so only after the next one has resumed.
        if (from.isFinishing()) {
            destroy(from);
        } else if (controllers.containsKey(from)) {
            controllers.get(from).pause().stop();
        }
        return start(next[0]);
    }

    /**
     * The system's part once an activity has finished: it is destroyed, and its result goes to the
     * activity below, which comes back to the front.
     */
    public static void returnTo(Activity below, Activity finished) {
        int resultCode = shadowOf(finished).getResultCode();
        Intent result = shadowOf(finished).getResultIntent();
        // The finished activity is destroyed before the one below gets its result and resumes,
        // unlike Android, where the one below resumes first.
        destroy(finished);
        shadowOf(below).receiveResult(finished.getIntent(), resultCode, result);
        controllers.get(below).restart().resume();
    }

    /** The user goes to another app's screen the activity opened, then comes back to it. */
    public static void awayAndBack(Activity activity) {
        controllers.get(activity).pause().stop();
        idle(100);
        controllers.get(activity).restart().resume();
    }

    /** Destroys the activity, as the system does after it finishes or on BACK. */
    public static void destroy(Activity activity) {
        ActivityController<? extends Activity> controller = controllers.remove(activity);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * A press of a remote-control key, then half a second of the looper's clock and 0.65 s of real time
     * (the app spaces key presses by System.currentTimeMillis, at most 600 ms).
     */
    public static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle(500);
        sleep(650);
    }

    /** A click of the remote's OK on a view, spaced like a key press (the app drops clicks 300 ms apart). */
    public static void click(View view) {
        view.performClick();
        idle(500);
        sleep(650);
    }

    /** Runs the main looper, 50 ms of its clock at a time, until the condition holds. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMillis + " ms");
            }
            idle(50);
            sleep(20);
        }
    }

    /** Lets real time pass: network replies come on other threads; the app reads the wall clock. */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Advances the main looper's clock, running what falls due. */
    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The texts of the toast shown last, or an empty list. */
    public static List<String> toastTexts() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null || toast.getView() == null ? new ArrayList<>() : texts(toast.getView());
    }

    /**
     * Draws the activity's window into a PNG file: a first frame, then the one half a second later,
     * once the pictures' fade-in has run.
     */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        idle(500);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
