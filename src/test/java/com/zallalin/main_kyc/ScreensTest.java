/*
 * Drives each KYC screen through its own buttons against the local KycServer and checks what each
 * one needs before it submits. A test starts a flow with just the steps it needs, waits for the
 * first screen, and fills in or picks that screen's input. It then waits either for the Success
 * status to reach Dart or for the same screen to come back with a tip. A rejected screen comes
 * back as a new instance, so the checks after a rejection read that instance rather than the first
 * one. The private helpers cover reading text, waiting for success, choosing the ID card, and
 * entering a wrong code and then the right one.
 */
package com.zallalin.main_kyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallalin.kycpay.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Each screen through its own buttons, against the KYC server. */
public class ScreensTest extends KycTestBase {
    /**
     * Reads a view's text as a String. It throws ClassCastException if the id is not a TextView.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Passes once Success is anywhere among the messages sent to Dart, not only when it is the
     * last one.
     */
    private void awaitSuccess() {
        waitFor("success to reach Dart", () -> sentToDart().contains(kycStatus("Success")));
    }

    /**
     * Next with no box checked shows a dialog asking to accept the terms and leaves the loading
     * view gone. Checking only the condition box is then enough to submit, which shows the loading
     * view.
     */
    @Test
    public void termsNeedsABoxChecked() throws Exception {
        startFlow("DAY", "TermsAndConditions");
        KYCTermsConditionActivity terms = awaitScreen(KYCTermsConditionActivity.class);
        click(terms, R.id.kyc_term_next);
        Dialog tip = latestDialog();
        assertTrue(((TextView) tip.findViewById(R.id.tv_content)).getText().toString().contains("accept the terms"));
        click(tip, R.id.btn_yes);
        // Both conditions are asserted together: the tip is closed and nothing started loading.
        assertTrue(!tip.isShowing() && terms.loadingView.getVisibility() == View.GONE);

        click(terms, R.id.kyc_condition_btn);
        click(terms, R.id.kyc_term_next);
        assertEquals(View.VISIBLE, terms.loadingView.getVisibility());
        awaitSuccess();
    }

    /**
     * Next with no choice made shows chooseDocumentType and starts nothing. The two choices
     * exclude each other, so the last click, the passport, wins. Front then gets documentType
     * Passport and shows the passport label.
     */
    @Test
    public void documentTypeNeedsAChoiceAndSendsIt() throws Exception {
        startFlow("DAY", "DocumentType", "FrontIDCard");
        KYCDocumentTypeActivity documentType = awaitScreen(KYCDocumentTypeActivity.class);
        click(documentType, R.id.kyc_document_next);
        assertEquals(documentType.getString(R.string.chooseDocumentType),
                ((TextView) latestDialog().findViewById(R.id.tv_content)).getText().toString());
        // A null peek shows that the missing choice started no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        click(documentType, R.id.kyc_document_type1);
        click(documentType, R.id.kyc_document_type2);
        assertEquals(View.GONE, documentType.idCardCheck.getVisibility());
        assertEquals(View.VISIBLE, documentType.passportCheck.getVisibility());
        click(documentType, R.id.kyc_document_next);
        KYCFrontActivity front = awaitScreen(KYCFrontActivity.class);
        assertEquals("Passport", front.documentType);
        assertEquals(front.getString(R.string.submitFront2), text(front, R.id.kyc_topLabel));
    }

    /**
     * Chooses the ID card, the first type, and moves on to the next step.
     */
    private void chooseIdCard() {
        KYCDocumentTypeActivity documentType = awaitScreen(KYCDocumentTypeActivity.class);
        click(documentType, R.id.kyc_document_type1);
        click(documentType, R.id.kyc_document_next);
    }

    /**
     * A picture the server cannot read brings Front back with signalRError 2002. Its tip, hidden
     * at first, now shows the ID-card text for that code.
     */
    @Test
    public void frontPictureTheServerCannotReadComesBackWithThePerDocumentTip() throws Exception {
        startFlow("DAY", "DocumentType", "FrontIDCard");
        chooseIdCard();
        grantMedia();
        KYCFrontActivity front = awaitScreen(KYCFrontActivity.class);
        assertEquals(View.GONE, front.findViewById(R.id.kyc_front_tip).getVisibility());
        click(front, R.id.kyc_front_photo);
        // This picture is made with size 4, where the accepted pictures elsewhere use 64. It is
        // the one the server rejects here.
        pick(picture("tiny.png", 4));
        assertEquals(View.VISIBLE, front.findViewById(R.id.kyc_front_next).getVisibility());
        click(front, R.id.kyc_front_next);

        KYCFrontActivity again = awaitScreen(KYCFrontActivity.class);
        assertEquals("2002", again.getIntent().getStringExtra("signalRError"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.kyc_front_tip).getVisibility());
        assertEquals(again.getString(R.string.KYC2002IDCard), text(again, R.id.kyc_front_tip));
    }

    @Test
    public void backPictureTheServerCannotReadComesBackWithThePerDocumentTip() throws Exception {
        startFlow("DAY", "DocumentType", "BackIDCard");
        chooseIdCard();
        grantMedia();
        KYCBackActivity back = awaitScreen(KYCBackActivity.class);
        click(back, R.id.kyc_back_camera);
        pick(picture("tiny.png", 4));
        // After a pick the camera button changes to reTakeAPicture.
        assertEquals(back.getString(R.string.reTakeAPicture), text(back, R.id.kyc_back_camera));
        click(back, R.id.kyc_back_next);

        KYCBackActivity again = awaitScreen(KYCBackActivity.class);
        assertEquals(again.getString(R.string.KYC2002IDCard), text(again, R.id.kyc_back_tip));
    }

    /**
     * Address proof needs a chosen address type before it sends anything. A file that is not a
     * picture is ignored. Choosing the first type changes the label and shows both input buttons.
     * A photo picked through the second dialog is sent as image/jpg under a generated name.
     */
    @Test
    public void proofOfAddressNeedsATypeAndSendsTheChosenImage() throws Exception {
        startFlow("DAY", "ProofOfAddress");
        grantMedia();
        KYCAddressAuthActivity address = awaitScreen(KYCAddressAuthActivity.class);
        assertEquals(address.getString(R.string.addressauth2), text(address, R.id.kyc_textLabel));
        assertEquals(View.GONE, address.cameraButton.getVisibility());
        click(address, R.id.kyc_address_camera);
        pick(file("bill.png", "not a picture".getBytes()));
        // The assertion message states the rule: a file that is not a picture changes nothing on
        // screen.
        assertEquals("a file that is no picture leaves the screen as it was", View.GONE, address.nextButton.getVisibility());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        click(address, R.id.kyc_address_camera);
        pick(picture("bill.png", 64));
        click(address, R.id.kyc_address_next);
        // The picture alone does not send. While the label still reads addressauth2 the spinner
        // stays hidden.
        assertEquals("a label still on addressauth2 sends nothing", View.GONE, address.spinView.getVisibility());

        click(address, R.id.kyc_textLabel);
        click(latestDialog(), R.id.tv_dialog_one);
        assertEquals(address.getString(R.string.addressauth4), text(address, R.id.kyc_textLabel));
        assertEquals(View.VISIBLE, address.cameraButton.getVisibility());
        assertEquals(View.VISIBLE, address.photoButton.getVisibility());
        click(address, R.id.kyc_address_photo);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        click(latestDialog(), R.id.tv_dialog_one_pdf);
        pick(picture("statement.png", 64));
        assertEquals("image/jpg", address.mimeType);
        // The generated name is picture_, eight digits, an underscore, six digits and .jpg.
        assertTrue(text(address, R.id.kyc_file_name).matches("picture_\\d{8}_\\d{6}\\.jpg"));
        click(address, R.id.kyc_address_next);
        awaitSuccess();
    }

    /**
     * The first Next opens a recorder before anything is sent. After the video is picked the
     * camera button reads reRecordVideo, and the second Next sends the video.
     */
    @Test
    public void livenessRecordsFirstThenSendsTheVideo() throws Exception {
        startFlow("DAY", "ProofOfLiveness");
        KYCLiveNessActivity liveness = awaitScreen(KYCLiveNessActivity.class);
        click(liveness, R.id.kyc_liveness_next);
        pick(file("face.mp4", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'}));
        assertEquals(liveness.getString(R.string.reRecordVideo), text(liveness, R.id.kyc_liveness_camera));
        click(liveness, R.id.kyc_liveness_next);
        awaitSuccess();
    }

    /**
     * An empty field only gives the enterEmail toast. A malformed address reaches the server and
     * comes back as a new screen with its tip. A valid address completes the flow.
     */
    @Test
    public void emailMustBeFilledAndValid() throws Exception {
        startFlow("DAY", "Email");
        KYCEmailActivity email = awaitScreen(KYCEmailActivity.class);
        click(email, R.id.kyc_email_next);
        assertEquals(email.getString(R.string.enterEmail), ShadowToast.getTextOfLatestToast());

        // No local format check stops ann: the screen reopens with kyc_email_tip showing.
        type(email, R.id.kyc_email_number, "ann");
        click(email, R.id.kyc_email_next);
        KYCEmailActivity again = awaitScreen(KYCEmailActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.kyc_email_tip).getVisibility());
        type(again, R.id.kyc_email_number, "ann@example.com");
        click(again, R.id.kyc_email_next);
        awaitSuccess();
    }

    /** A wrong code comes back as the same screen with its tip; the code the server sent ends the flow. */
    private <T extends android.app.Activity> void wrongCodeThenTheSentOne(T code, int input, int next, int tip) {
        type(code, input, "x" + server.lastCode());
        click(code, next);
        @SuppressWarnings("unchecked")
        T again = awaitScreen((Class<T>) code.getClass());
        assertEquals(View.VISIBLE, again.findViewById(tip).getVisibility());
        type(again, input, server.lastCode());
        click(again, next);
        awaitSuccess();
    }

    @Test
    public void emailCodeTakesTheCodeTheServerSent() throws Exception {
        // The Email step has to pass before the code screen opens, so a valid address goes in
        // first.
        startFlow("DAY", "Email", "EmailCode");
        KYCEmailActivity email = awaitScreen(KYCEmailActivity.class);
        type(email, R.id.kyc_email_number, "ann@example.com");
        click(email, R.id.kyc_email_next);

        KYCEmailCodeActivity code = awaitScreen(KYCEmailCodeActivity.class);
        wrongCodeThenTheSentOne(code, R.id.kyc_emailcode_number, R.id.kyc_emailcode_next, R.id.kyc_emailcode_tip);
    }

    /**
     * Phone checks its own fields in order: an empty number, then a missing country, each with a
     * toast. Choosing United Kingdom fills +44. The code screen then rejects an empty code before
     * the wrong and right codes are tried.
     */
    @Test
    public void phoneNeedsNumberAndCountryThenItsCode() throws Exception {
        startFlow("DAY", "Phone", "PhoneCode");
        KYCPhoneActivity phone = awaitScreen(KYCPhoneActivity.class);
        click(phone, R.id.kyc_phone_next);
        // The phone screen's empty-number toast is the enterEmail string, and that is what is
        // asserted.
        assertEquals(phone.getString(R.string.enterEmail), ShadowToast.getTextOfLatestToast());
        type(phone, R.id.kyc_phone_number, "7700900123");
        click(phone, R.id.kyc_phone_next);
        assertEquals(phone.getString(R.string.errorMessageCountryField), ShadowToast.getTextOfLatestToast());
        click(phone, R.id.kyc_phone_countrycode);
        chooseCountry(phone, "United Kingdom");
        assertEquals("+44", text(phone, R.id.kyc_phone_countrycode));
        click(phone, R.id.kyc_phone_next);

        KYCPhoneCodeActivity code = awaitScreen(KYCPhoneCodeActivity.class);
        click(code, R.id.kyc_phonecode_next);
        assertEquals(code.getString(R.string.enterSmsCode), ShadowToast.getTextOfLatestToast());
        wrongCodeThenTheSentOne(code, R.id.kyc_phonecode_number, R.id.kyc_phonecode_next, R.id.kyc_phonecode_tip);
    }

    /**
     * The country list fills from a bundled raw file with 246 entries, Afghanistan first. No
     * KycServer is started here. Choosing Brazil returns code, dial code and name, and the phone
     * field shows the dial code.
     */
    @Test
    public void countryListFillsFromTheRawFileAndReturnsTheChoice() {
        KYCPhoneActivity phone = open(KYCPhoneActivity.class, screenIntent("p", "http://127.0.0.1:9"));
        click(phone, R.id.kyc_phone_countrycode);
        KYCCountryCodeActivity list = chooseCountry(phone, "Brazil");
        assertEquals(246, list.countries.size());
        assertEquals("Afghanistan", list.countries.get(0).getName());
        // The Brazil row is found by the adapter position of the entry whose code is BR.
        RecyclerView.ViewHolder row = list.recyclerView.findViewHolderForAdapterPosition(list.countries.indexOf(list.countries.stream()
                .filter(country -> country.getCode().equals("BR")).findFirst().get()));
        assertEquals("Brazil", ((TextView) row.itemView.findViewById(R.id.kyc_country_name)).getText().toString());
        assertEquals("+55", ((TextView) row.itemView.findViewById(R.id.kyc_country_code)).getText().toString());
        Intent result = shadowOf(list).getResultIntent();
        assertEquals("BR", result.getStringExtra("code"));
        assertEquals("+55", result.getStringExtra("dialCode"));
        assertEquals("Brazil", result.getStringExtra("name"));
        // The result also reaches the phone screen, whose country field now shows +55.
        assertEquals("+55", text(phone, R.id.kyc_phone_countrycode));
    }
}
