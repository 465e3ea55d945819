package uc.pay.com.uc_pay;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * Starts the app on its host, Robolectric, against the KYC server at -Dkyc.url: MainActivity
 * launches, this plays Dart's initKyc, and it prints the screen that the first proof request
 * opens and what MainActivity sent to Dart. Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger dart = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        Map<String, Object> initKyc = new HashMap<>();
        initKyc.put("code", "initKyc");
        initKyc.put("sessionId", System.getProperty("kyc.session", "demo-" + System.currentTimeMillis()));
        initKyc.put("kycUrl", System.getProperty("kyc.url", "http://127.0.0.1:5000"));
        initKyc.put("lang", "en");
        initKyc.put("day", "DAY");
        dart.sendFromDart("com.ucpay.app.channel", initKyc);
        Intent screen = null;
        for (int i = 0; i < 300 && screen == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        System.out.println(screen == null ? "No proof request arrived from " + initKyc.get("kycUrl")
                : "Opened " + screen.getComponent().getShortClassName() + " with " + screen.getExtras());
        dart.sentToDart.forEach(message -> System.out.println("To Dart: " + message));
    }
}
