/*
 * Plays one user through every default server step. Each screen is opened when the server's proof
 * request starts it, and the test clicks and types into its real views and answers pickers and
 * dialogs itself. Verification codes are read back from the server. The run passes once Dart has
 * been sent the Success status and the host activity has been started again.
 */
package com.zallalin.main_kyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import com.zallalin.kycpay.R;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import kycserver.KycServer;

/** The whole flow, driven through the real screens against the KYC server. */
public class FlowTest extends KycTestBase {
    @Test
    public void everyStepThroughTheScreensEndsInSuccess() throws Exception {
        // The server asks for all default steps, so each awaitScreen below checks that the next
        // started screen is the expected one.
        startFlow("DAY", KycServer.DEFAULT_STEPS.toArray(new String[0]));

        KYCTermsConditionActivity terms = awaitScreen(KYCTermsConditionActivity.class);
        click(terms, R.id.kyc_term_btn);
        click(terms, R.id.kyc_term_next);

        KYCDocumentTypeActivity documentType = awaitScreen(KYCDocumentTypeActivity.class);
        click(documentType, R.id.kyc_document_type1);
        click(documentType, R.id.kyc_document_next);

        // Camera and media permissions are granted before the photo screens, so their buttons
        // reach the picker that pick then answers.
        grantMedia();
        KYCFrontActivity front = awaitScreen(KYCFrontActivity.class);
        // The first document type is expected to reach the front screen as IDCard.
        assertEquals("IDCard", front.documentType);
        click(front, R.id.kyc_front_camera);
        pick(picture("front.png", 64));
        click(front, R.id.kyc_front_next);

        KYCBackActivity back = awaitScreen(KYCBackActivity.class);
        click(back, R.id.kyc_back_photo);
        pick(picture("back.png", 64));
        click(back, R.id.kyc_back_next);

        KYCAddressAuthActivity address = awaitScreen(KYCAddressAuthActivity.class);
        click(address, R.id.kyc_textLabel);
        // The address screen goes through two dialogs and then a system PDF picker started for
        // result, which the test answers with a file URI whose name must appear in the label.
        click(latestDialog(), R.id.tv_dialog_two);
        click(address, R.id.kyc_address_photo);
        click(latestDialog(), R.id.tv_dialog_title_pdf);
        Intent pdfPicker = shadowOf(address).getNextStartedActivityForResult().intent;
        Uri pdf = Uri.fromFile(file("bill.pdf", "%PDF-1.4 a bill".getBytes(StandardCharsets.ISO_8859_1)));
        shadowOf(address).receiveResult(pdfPicker, Activity.RESULT_OK, new Intent().setData(pdf));
        assertEquals("bill.pdf", address.fileNameLabel.getText().toString());
        click(address, R.id.kyc_address_next);

        KYCLiveNessActivity liveness = awaitScreen(KYCLiveNessActivity.class);
        click(liveness, R.id.kyc_liveness_camera);
        pick(file("face.mp4", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'}));
        click(liveness, R.id.kyc_liveness_next);

        KYCEmailActivity email = awaitScreen(KYCEmailActivity.class);
        type(email, R.id.kyc_email_number, "ann@example.com");
        click(email, R.id.kyc_email_next);

        KYCEmailCodeActivity emailCode = awaitScreen(KYCEmailCodeActivity.class);
        // The server's most recent code is typed back, as a user would copy it from the email.
        type(emailCode, R.id.kyc_emailcode_number, server.lastCode());
        click(emailCode, R.id.kyc_emailcode_next);

        KYCPhoneActivity phone = awaitScreen(KYCPhoneActivity.class);
        click(phone, R.id.kyc_phone_countrycode);
        // chooseCountry plays the country list and hands its result back to the phone screen.
        chooseCountry(phone, "United Kingdom");
        type(phone, R.id.kyc_phone_number, "7700900123");
        click(phone, R.id.kyc_phone_next);

        KYCPhoneCodeActivity phoneCode = awaitScreen(KYCPhoneCodeActivity.class);
        type(phoneCode, R.id.kyc_phonecode_number, server.lastCode());
        click(phoneCode, R.id.kyc_phonecode_next);

        // Success arrives asynchronously through the hub, so the main looper is run until it shows
        // up; the host is then expected to be started again.
        waitFor("success to reach Dart", () -> sentToDart().contains(kycStatus("Success")));
        assertEquals(host.getClass().getName(), awaitStarted().getComponent().getClassName());
    }
}
