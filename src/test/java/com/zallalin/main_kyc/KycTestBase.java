package com.zallalin.main_kyc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.content.Intent;
import android.os.Looper;

import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.flutter.plugin.common.BinaryMessenger;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import io.flutter.plugin.common.MethodCall;
import kycserver.KycServer;
import uc.pay.com.uc_pay.MainActivity;

/** Runs the app as it is joined: MainActivity hosts, the test plays Dart, KycServer serves. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class KycTestBase {
    protected KycServer server;
    protected MainActivity host;
    /** The clock of RxJava's computation scheduler: the hub's reconnect timer waits for the test. */
    protected final TestScheduler reconnectClock = new TestScheduler();
    private ActivityController<?> screen;

    @Before
    public void resetConfig() {
        KYCConfig.currentLanguage = "";
        KYCConfig.day = "";
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> reconnectClock);
        // PictureSelector ignores a tap within 600 ms of the last, and the clock restarts each test.
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", -1_000_000L);
    }

    @After
    public void stopServer() throws IOException {
        if (screen != null) {
            screen.destroy();
            screen = null;
        }
        // Ends the session as the host would, so its closed hub does not reconnect into later tests.
        if (KYCConfig.getKYCConnectionTools() != null) {
            KYCConfig.getKYCConnectionTools().receiveDataFromPreviousActivity("KYCback");
            KYCConfig.setKYCConnectionTools(null);
        }
        if (KYCConnectionTools.hubConnection != null) {
            KYCConnectionTools.hubConnection.stop().blockingAwait();
        }
        if (server != null) {
            server.shutdown();
            server = null;
        }
        RxJavaPlugins.reset();
    }

    /** Starts the KYC server with these steps, the host, and the session from Dart's initKyc. */
    protected void startFlow(String day, String... steps) throws IOException {
        server = new KycServer(Arrays.asList(steps));
        server.start(0);
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, Object> init = new HashMap<>();
        init.put("code", "initKyc");
        init.put("sessionId", "session-" + System.nanoTime());
        init.put("kycUrl", server.url());
        init.put("lang", "en-US");
        init.put("day", day);
        assertTrue(dart().sendFromDart("com.ucpay.app.channel", init));
    }

    protected BinaryMessenger dart() {
        return host.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    /** What MainActivity sent to Dart on the message channel, e.g. the kyc status maps. */
    protected List<Object> sentToDart() {
        List<Object> sent = new ArrayList<>();
        for (BinaryMessenger.Message message : dart().sentToDart) {
            if (!(message.payload instanceof MethodCall)) {
                sent.add(message.payload);
            }
        }
        return sent;
    }

    protected static Map<String, String> kycStatus(String status) {
        Map<String, String> map = new HashMap<>();
        map.put("code", "kyc");
        map.put("status", status);
        return map;
    }

    /** Runs the main looper until the condition holds, while the server and the hub work. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next started activity and returns its intent. */
    protected static Intent awaitStarted() {
        Intent[] started = new Intent[1];
        // Pickers (system ones and PictureSelector's) are played by the tests, not waited for.
        waitFor("an activity to start", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent() != null && !started[0].getComponent().getClassName().startsWith("com.luck"));
        return started[0];
    }

    /** What KYCConnectionTools hands a screen, for tests that open one directly. */
    protected static Intent screenIntent(String proofRequestId, String kycUrl) {
        return new Intent().putExtra("ProofRequestId", proofRequestId).putExtra("kycurl", kycUrl)
                .putExtra("contextClassName", MainActivity.class.getName())
                .putExtra("signalRError", "").putExtra("documentType", "");
    }

    /** Waits for the server's next proof request to open its screen, and opens it in place of the last. */
    protected <T extends Activity> T awaitScreen(Class<T> type) {
        Intent intent = awaitStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        if (screen != null) {
            screen.destroy();
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screen = controller;
        // A person takes a moment to read a screen (PictureSelector ignores taps in quick succession).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller.get();
    }

    protected static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Dialog dialog, int id) {
        assertTrue(dialog.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    protected static void grantMedia() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
    }

    /** Plays the country list that the phone screen opens: the user taps this country's row. */
    protected static KYCCountryCodeActivity chooseCountry(Activity phone, String name) {
        Intent pickerIntent = shadowOf(phone).getNextStartedActivityForResult().intent;
        assertEquals(pickerIntent, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        KYCCountryCodeActivity list = Robolectric.buildActivity(KYCCountryCodeActivity.class, pickerIntent).setup().get();
        int position = 0;
        while (!list.countries.get(position).getName().equals(name)) {
            position++;
        }
        list.recyclerView.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        assertTrue(list.isFinishing());
        shadowOf(phone).receiveResult(pickerIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        return list;
    }

    /** A PNG picture of this size, as a camera or gallery would hand it over. */
    protected static File picture(String name, int size) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return file(name, out.toByteArray());
    }

    /** Plays the PictureSelector picker: the user picks this file. */
    protected static void pick(File file) {
        LocalMedia media = new LocalMedia();
        media.setPath(file.getAbsolutePath());
        media.setRealPath(file.getAbsolutePath());
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(new ArrayList<>(Arrays.asList(media)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static File file(String name, byte[] data) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }
}
