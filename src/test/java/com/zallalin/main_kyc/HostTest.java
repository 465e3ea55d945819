/*
 * Checks MainActivity as the Flutter host, with the test playing Dart through the host's
 * BinaryMessenger: sendFromDart delivers maps on the message channel or MethodCalls on the method
 * channel. Results are read back from sentToDart and repliesToDart, from started activities, from
 * broadcasts and from the host's finish result. Sessions come either from a bare Robolectric build
 * or from startFlow, which also starts a KycServer whose steps decide which screen opens or how
 * the host ends.
 */
package com.zallalin.main_kyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.zallalin.kycpay.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import kycserver.KycServer;
import uc.pay.com.uc_pay.MainActivity;

/** MainActivity as the Flutter host, and KYCConnectionTools as it routes the hub's messages. */
public class HostTest extends KycTestBase {
    private static List<String> methodsSentToDart(BinaryMessenger dart) {
        List<String> methods = new ArrayList<>();
        for (BinaryMessenger.Message message : dart.sentToDart) {
            if (message.payload instanceof MethodCall) {
                methods.add(((MethodCall) message.payload).method + "(" + ((MethodCall) message.payload).arguments + ")");
            }
        }
        return methods;
    }

    @Test
    public void lifecycleReachesDart() {
        // setup runs create, start and resume, so onResume is sent first and pause adds onPause;
        // exactly these two calls are expected, in this order.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        BinaryMessenger dart = controller.get().getFlutterEngine().getDartExecutor().getBinaryMessenger();
        controller.pause();
        assertEquals(List.of("onResume()", "onPause()"), methodsSentToDart(dart));
    }

    @Test
    public void initKycNormalisesTheLanguageAndOpensTheFirstProofScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each pair is an input language tag and the form it is expected to take: zh-HK keeps its
        // region as "zh-rHK", the other regional tags drop the region, and "fr" stays as it is.
        String[][] cases = {{"zh-HK", "zh-rHK"}, {"zh-CN", "zh"}, {"pt-BR", "pt"}, {"ar-AE", "ar"}, {"ko-KR", "ko"}, {"fr", "fr"}};
        for (String[] languageCase : cases) {
            KYCConfig.setCurrentLanguage(languageCase[0]);
            // Only constructing the tools is expected to normalise the language, whatever the URL.
            new KYCConnectionTools(activity, "s", "http://127.0.0.1:9");
            // The first argument is the assertion message, so a failure names the input tag.
            assertEquals(languageCase[0], languageCase[1], KYCConfig.currentLanguage);
        }

        startFlow("NIGHT", "TermsAndConditions");
        // startFlow sends lang "en-US", which is expected to become "en"; the day value passes
        // through unchanged.
        assertEquals("en", KYCConfig.currentLanguage);
        assertEquals("NIGHT", KYCConfig.day);
        Intent intent = awaitStarted();
        assertEquals(KYCTermsConditionActivity.class.getName(), intent.getComponent().getClassName());
        // The first screen is expected to receive the server URL and the host's class name as
        // extras.
        assertEquals(server.url(), intent.getStringExtra("kycurl"));
        assertEquals(MainActivity.class.getName(), intent.getStringExtra("contextClassName"));
    }

    @Test
    public void aFirstConnectThatFailsIsRetried() throws Exception {
        startFlow("DAY", "TermsAndConditions");
        int port = Integer.parseInt(server.url().substring(server.url().lastIndexOf(':') + 1));
        server.shutdown();
        Thread.sleep(3000);
        server = new KycServer(List.of("TermsAndConditions"));
        server.start(port);
        waitFor("the retry to open the first screen", () -> {
            // reconnectClock drives the computation scheduler, so each pass moves reconnect timers
            // 5 virtual seconds ahead; peekNextStartedActivity does not consume the intent,
            // leaving it for awaitStarted.
            reconnectClock.advanceTimeBy(5, TimeUnit.SECONDS);
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        assertEquals(KYCTermsConditionActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void payResultJsonIsBroadcast() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> received = new ArrayList<>();
        // Context.RECEIVER_EXPORTED must be given when a receiver is registered at runtime on
        // Android 13 and higher.
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getStringExtra("resultJson"));
            }
        }, new IntentFilter("com.ucpay.RESULT_ACTION"), Context.RECEIVER_EXPORTED);
        Map<String, Object> message = new HashMap<>();
        message.put("code", "payResultJson");
        message.put("resultJson", "{\"paid\":true}");
        // A payResultJson map is expected to be rebroadcast with action com.ucpay.RESULT_ACTION
        // and resultJson unchanged; idling the looper delivers it.
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().sendFromDart("com.ucpay.app.channel", message);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("{\"paid\":true}"), received);
    }

    @Test
    public void registerPushHandsTheOpeningLinkToDart() {
        // With a VIEW link as the launch intent, registerPush is expected to answer with
        // jumpPayment carrying the link's full text.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ucpay://pay?order=42"));
        BinaryMessenger dart = Robolectric.buildActivity(MainActivity.class, link).setup().get()
                .getFlutterEngine().getDartExecutor().getBinaryMessenger();
        dart.sendFromDart("toAndroid", new MethodCall("registerPush", null));
        assertTrue(methodsSentToDart(dart).contains("jumpPayment(ucpay://pay?order=42)"));

        BinaryMessenger plain = Robolectric.buildActivity(MainActivity.class).setup().get()
                .getFlutterEngine().getDartExecutor().getBinaryMessenger();
        // Without a link, registerPush sends nothing beyond onResume, and a call with a null
        // method gets notImplemented as the last reply.
        plain.sendFromDart("toAndroid", new MethodCall("registerPush", null));
        plain.sendFromDart("toAndroid", new MethodCall(null, null));
        assertEquals(List.of("onResume()"), methodsSentToDart(plain));
        assertEquals("notImplemented", plain.repliesToDart.get(plain.repliesToDart.size() - 1).payload);
    }

    @Test
    public void listenerResultsReachDartAsKycStatus() throws Exception {
        startFlow("DAY", "TermsAndConditions");
        // The listener comes from the session startFlow created; each callback is expected to send
        // one status map, in call order.
        KYCConnectionListener listener = KYCConfig.getKYCConnectionTools().getListener();
        listener.onCerSuccess();
        listener.onCerFailure();
        listener.onCerBack();
        assertEquals(List.of(kycStatus("Success"), kycStatus("Failure"), kycStatus("CerBack")), sentToDart());
        assertEquals("#4575FF", KYCConfig.textColor);
    }

    @Test
    public void hubMessagesEndTheHostAsTheServerSays() throws Exception {
        // A proof of an existing document fails the check.
        startFlow("DAY", "ExistingDocumentVerification");
        // The host is expected to finish itself with result code "1002" for this failure.
        waitFor("the host to finish", host::isFinishing);
        assertEquals("1002", shadowOf(host).getResultIntent().getStringExtra("resultCode"));
        assertEquals(List.of(kycStatus("Failure")), sentToDart());
        // Ends the first server and session so the second startFlow begins with none running.
        stopServer();

        // An answer to a proof the server no longer asks for gets a problem report: failure.
        startFlow("DAY", "TermsAndConditions", "Email");
        KYCTermsConditionActivity terms = awaitScreen(KYCTermsConditionActivity.class);
        click(terms, R.id.kyc_term_btn);
        click(terms, R.id.kyc_term_next);
        // After the terms, the server's next step, Email, opens its screen.
        assertEquals(KYCEmailActivity.class.getName(), awaitStarted().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        click(terms, R.id.kyc_term_next);
        waitFor("failure to reach Dart", () -> sentToDart().contains(kycStatus("Failure")));
        // After the failure the host is expected to be started again, with backStatus KYCfailure.
        Intent back = awaitStarted();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("KYCfailure", back.getStringExtra("backStatus"));

        // Coming back from a screen with KYCback ends the host as cancelled; anything else is ignored.
        KYCConfig.getKYCConnectionTools().receiveDataFromPreviousActivity("other");
        assertFalse(host.isFinishing());
        KYCConfig.getKYCConnectionTools().receiveDataFromPreviousActivity("KYCback");
        assertTrue(host.isFinishing());
        // Cancelling is still expected to end the host with RESULT_OK, but with code "1003" in the
        // result extras.
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertEquals("1003", shadowOf(host).getResultIntent().getStringExtra("resultCode"));
    }
}
