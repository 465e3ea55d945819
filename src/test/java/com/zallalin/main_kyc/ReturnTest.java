/*
 * Checks how the KYC screens hand control back to the host under Robolectric, using helpers from
 * KycTestBase. Most tests start a flow against a local KycServer, open a screen with a
 * proof-request intent and press its buttons. They then inspect the intent that screen started and
 * the messages sent to Dart. The Home test drives KYCHomeActivity directly and reads its result
 * code: 1001 on completion, 1002 on failure and 1003 on cancel. The failure test steps
 * reconnectClock by hand to drive the hub's retries, and the permission test feeds permission
 * answers straight into the activity.
 */
package com.zallalin.main_kyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.microsoft.signalr.HubConnectionState;
import com.zallalin.kycpay.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kycserver.KycServer;
import uc.pay.com.uc_pay.MainActivity;

/** How the screens give control back to their host: success, failure and cancel. */
public class ReturnTest extends KycTestBase {
    /**
     * Success goes back to MainActivity with backStatus KYCsuccess and sends exactly one Success
     * status to Dart. FLAG_ACTIVITY_CLEAR_TOP is checked with a mask because other flags may be
     * set next to it.
     */
    @Test
    public void successScreenReturnsToTheHostAsSuccess() throws Exception {
        startFlow("DAY", "TermsAndConditions");
        // The flow's first started screen is drained here, so the awaitStarted after the click
        // sees only what the success button started.
        awaitStarted();
        KYCSuccessActivity success = open(KYCSuccessActivity.class, screenIntent("p", server.url()));
        click(success, R.id.kyc_success_next);
        Intent back = awaitStarted();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("KYCsuccess", back.getStringExtra("backStatus"));
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(List.of(kycStatus("Success")), sentToDart());
    }

    /**
     * Starts Home with a session id and this test's server URL. setup() carries the activity
     * through create, start and resume before the controller is returned.
     */
    private ActivityController<KYCHomeActivity> home(String sessionId) {
        Intent intent = new Intent().putExtra("sessionID", sessionId).putExtra("kycurl", server.url());
        return Robolectric.buildActivity(KYCHomeActivity.class, intent).setup();
    }

    /**
     * Four Home runs in a row, each with its own session id: a flow that ends in a problem report,
     * a server with no steps, a cancel coming back from the flow, and a server that is down.
     */
    @Test
    public void homeRunsItsOwnSessionAndEndsAsTheServerSays() throws Exception {
        server = new KycServer(Arrays.asList("TermsAndConditions", "Email"));
        server.start(0);
        KYCHomeActivity home = home("home-1").get();
        click(home, R.id.home_kyc_start);
        // The start button is disabled as soon as it is clicked, before the first screen has been
        // awaited.
        assertFalse(home.startButton.isEnabled());
        Intent intent = awaitStarted();
        // The first screen is told which activity started it through contextClassName.
        assertEquals(KYCHomeActivity.class.getName(), intent.getStringExtra("contextClassName"));
        KYCTermsConditionActivity terms = open(KYCTermsConditionActivity.class, intent);
        click(terms, R.id.kyc_term_btn);
        click(terms, R.id.kyc_term_next);
        assertEquals(KYCEmailActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // Idling the main looper five seconds lets the terms screen take another click. The test
        // expects this repeated submit of an already answered step to end Home with 1002.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        click(terms, R.id.kyc_term_next);
        waitFor("a problem report to end Home", home::isFinishing);
        assertEquals("1002", shadowOf(home).getResultIntent().getStringExtra("resultCode"));
        stopServer();

        // With an empty step list no screen opens. The start click alone ends Home with 1001.
        server = new KycServer(List.of());
        server.start(0);
        ActivityController<KYCHomeActivity> controller = home("home-2");
        KYCHomeActivity completed = controller.get();
        click(completed, R.id.home_kyc_start);
        waitFor("completion to end Home", completed::isFinishing);
        assertEquals("1001", shadowOf(completed).getResultIntent().getStringExtra("resultCode"));
        controller.destroy();
        // Waiting for the static KYCConnectionTools hub to reach DISCONNECTED shows that
        // destroying Home closes it.
        waitFor("Home's hub to close", () -> KYCConnectionTools.hubConnection.getConnectionState() == HubConnectionState.DISCONNECTED);

        // A backStatus of KYCback makes Home finish during setup itself with 1003, with no click.
        // That is why isFinishing is checked straight after setup.
        Intent back = new Intent().putExtra("sessionID", "home-3").putExtra("backStatus", "KYCback");
        KYCHomeActivity cancelled = Robolectric.buildActivity(KYCHomeActivity.class, back).setup().get();
        assertTrue(cancelled.isFinishing());
        assertEquals("1003", shadowOf(cancelled).getResultIntent().getStringExtra("resultCode"));

        // Shutting the server down makes the start click's connect fail, and that failure is also
        // reported as 1002.
        server.shutdown();
        KYCHomeActivity offline = home("home-4").get();
        click(offline, R.id.home_kyc_start);
        waitFor("a failed connect to end Home", offline::isFinishing);
        assertEquals("1002", shadowOf(offline).getResultIntent().getStringExtra("resultCode"));
    }

    /**
     * Each of the ten screens answers Back with the same dialog. onKeyDown returns false. No
     * closes the dialog and starts nothing. Yes returns to MainActivity with KYCback and sends
     * CerBack to Dart.
     */
    @Test
    public void cancelDialogAnswersOnEveryScreen() throws Exception {
        startFlow("DAY", "TermsAndConditions");
        awaitStarted();
        List<Class<? extends Activity>> screens = List.of(KYCTermsConditionActivity.class, KYCDocumentTypeActivity.class,
                KYCFrontActivity.class, KYCBackActivity.class, KYCAddressAuthActivity.class, KYCLiveNessActivity.class,
                KYCEmailActivity.class, KYCEmailCodeActivity.class, KYCPhoneActivity.class, KYCPhoneCodeActivity.class);
        for (Class<? extends Activity> type : screens) {
            Activity screen = open(type, screenIntent("p", server.url()));
            assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            Dialog dialog = latestDialog();
            click(dialog, R.id.btn_no);
            assertFalse(dialog.isShowing());
            // The screen's simple name is the assertion message, so a failure names the screen
            // that broke.
            assertNull(type.getSimpleName(), shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

            screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            click(latestDialog(), R.id.btn_yes);
            Intent back = awaitStarted();
            assertEquals(type.getSimpleName(), MainActivity.class.getName(), back.getComponent().getClassName());
            assertEquals(type.getSimpleName(), "KYCback", back.getStringExtra("backStatus"));
            assertEquals(type.getSimpleName(), kycStatus("CerBack"), sentToDart().get(sentToDart().size() - 1));
        }
        // Ten screens give exactly ten messages, which shows that pressing No sent nothing to
        // Dart.
        assertEquals(screens.size(), sentToDart().size());
    }

    /**
     * Three failures, each adding one message to Dart: a 404 for an unknown request, a hub that
     * stays down, and a request with no server to reach.
     */
    @Test
    public void failedRequestsAndADroppedHubEndAScreenAsFailure() throws Exception {
        startFlow("DAY", "TermsAndConditions");
        KYCTermsConditionActivity terms = awaitScreen(KYCTermsConditionActivity.class);

        // The server answers 404 for a proof request it never made.
        KYCTermsConditionActivity unknown = open(KYCTermsConditionActivity.class, screenIntent("not-asked", server.url()));
        click(unknown, R.id.kyc_term_btn);
        click(unknown, R.id.kyc_term_next);
        waitFor("failure after a 404", () -> sentToDart().size() == 1);
        assertEquals("KYCfailure", awaitStarted().getStringExtra("backStatus"));

        // The server goes away: the hub retries every 5 s, and gives up as failure after 10 tries.
        server.shutdown();
        waitFor("the hub to see it closed",
                () -> KYCConnectionTools.hubConnection.getConnectionState() == HubConnectionState.DISCONNECTED);
        // A one-element array lets the lambda count ticks, because a lambda cannot assign a local
        // variable.
        int[] ticks = {0};
        waitFor("failure after the retries", () -> {
            // Each poll moves the fake reconnect clock on 5 seconds. At least 10 ticks, that is 50
            // seconds of clock time, must pass before the second Failure appears.
            reconnectClock.advanceTimeBy(5, TimeUnit.SECONDS);
            ticks[0]++;
            return sentToDart().size() == 2;
        });
        assertTrue("gave up after " + ticks[0] + " ticks", ticks[0] >= 10);
        assertEquals(List.of(kycStatus("Failure"), kycStatus("Failure")), sentToDart());

        // A request that cannot reach the server at all.
        KYCTermsConditionActivity offline = open(KYCTermsConditionActivity.class, screenIntent("p", server.url()));
        // Checking only the condition box is enough to submit. The request then fails because the
        // server was already shut down.
        click(offline, R.id.kyc_condition_btn);
        click(offline, R.id.kyc_term_next);
        waitFor("failure without a server", () -> sentToDart().size() == 3);
    }

    /**
     * Front's camera button requests permissions. If the images are readable the picker opens. If
     * camera and images are refused, a dialog offers the app's settings page.
     */
    @Test
    public void cameraPermissionsOpenThePickerOrOfferTheAppSettings() throws Exception {
        startFlow("DAY", "TermsAndConditions");
        awaitStarted();
        KYCFrontActivity front = open(KYCFrontActivity.class, screenIntent("p", server.url()));
        // Camera and images are enough: audio and video refused still open the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        click(front, R.id.kyc_front_camera);
        ShadowActivity.PermissionsRequest request = shadowOf(front).getLastRequestedPermission();
        // Only the permissions not yet granted are asked for, and each answer is denied. In the
        // XXPermissions stub, camera and images are missing from the answer, so report checks them
        // again with checkSelfPermission. It finds them granted and calls onGranted with those two
        // and all false.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        front.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        // Idling the main looper runs the callbacks that the permission answer posted.
        shadowOf(Looper.getMainLooper()).idle();
        pick(picture("front.png", 64));
        assertEquals(View.VISIBLE, front.findViewById(R.id.kyc_front_next).getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        // Once both permissions are refused, a fresh Front screen is opened, so the next click
        // asks again from the start.
        front = open(KYCFrontActivity.class, screenIntent("p", server.url()));

        click(front, R.id.kyc_front_camera);
        request = shadowOf(front).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        front.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        shadowOf(Looper.getMainLooper()).idle();

        // Yes on the dialog that follows the refusal leads to the settings screen.
        click(latestDialog(), R.id.btn_yes);
        Intent settings;
        // Activities started earlier, such as the picker, are skipped in order until the settings
        // intent comes up.
        do {
            settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction()));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page opens for the app's own package, given as a package: URI.
        assertEquals("package:com.zallalin.kycpay", settings.getDataString());
    }
}
