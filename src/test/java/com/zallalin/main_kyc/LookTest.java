/*
 * Checks how screens and dialogs look. NIGHT mode is expected to give five screens and their
 * dialogs a #121212 background and a white title, and KYCConfig's text colour, font size and
 * button colour must reach the phone screen's views. The gallery engine must downsample a grid
 * picture, and the host's FullScreenDialogs overlay must show and hide as one dialog. Screens are
 * opened directly with open and screenIntent, without starting a server.
 */
package com.zallalin.main_kyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallalin.kycpay.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import uc.pay.com.uc_pay.FullScreenDialogs;
import unnamed.ImageEngineProvider;
import uc.pay.com.uc_pay.MainActivity;

/** Night mode, the style settings of KYCConfig, and the host's full-screen overlay. */
public class LookTest extends KycTestBase {
    /**
     * Background colour expected on every night layout and night dialog.
     */
    private static final int NIGHT = Color.parseColor("#121212");

    /**
     * Only a plain ColorDrawable background is read; any other drawable throws ClassCastException
     * and fails the test.
     */
    private static int background(View root) {
        return ((ColorDrawable) root.getBackground()).getColor();
    }

    @Test
    public void nightModeInflatesTheNightLayouts() {
        KYCConfig.setDay("NIGHT");
        for (Class<? extends Activity> type : List.of(KYCDocumentTypeActivity.class, KYCFrontActivity.class,
                KYCBackActivity.class, KYCAddressAuthActivity.class, KYCLiveNessActivity.class)) {
            Activity screen = open(type, screenIntent("p", "http://127.0.0.1:9"));
            // The first child of android.R.id.content is the root of the inflated layout.
            View root = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(type.getSimpleName(), NIGHT, background(root));
            assertEquals(type.getSimpleName(), Color.WHITE, ((TextView) screen.findViewById(R.id.kyc_topLabel)).getCurrentTextColor());
            // The back key is expected to open a dialog; the parent of its tv_title is the panel
            // whose background is checked.
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(type.getSimpleName(), NIGHT, background((View) latestDialog().findViewById(R.id.tv_title).getParent()));
        }
        // The address screen's label opens a different dialog, checked the same way.
        KYCAddressAuthActivity address = open(KYCAddressAuthActivity.class, screenIntent("p", "http://127.0.0.1:9"));
        click(address, R.id.kyc_textLabel);
        assertEquals(NIGHT, background((View) latestDialog().findViewById(R.id.tv_dialog_title).getParent()));
    }

    @Test
    public void configColoursAndSizesReachTheViews() {
        // KYCConfig fields are static and outlive the test, so they are saved here and restored in
        // finally.
        String textColor = KYCConfig.textColor;
        String buttonBackColor = KYCConfig.buttonBackColor;
        float textfont = KYCConfig.textfont;
        try {
            KYCConfig.setTextColor("#123456");
            KYCConfig.setButtonBackColor("#ABCDEF");
            KYCConfig.setTextfont(30);
            KYCPhoneActivity phone = open(KYCPhoneActivity.class, screenIntent("p", "http://127.0.0.1:9"));
            TextView title = phone.findViewById(R.id.kyc_topLabel);
            assertEquals(Color.parseColor("#123456"), title.getCurrentTextColor());
            // setTextfont takes sp, so the expected size is converted to pixels: at a scaled
            // density of 2, 30 sp is 60 px, compared within 0.01.
            assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, phone.getResources().getDisplayMetrics()),
                    title.getTextSize(), 0.01);
            Button next = phone.findViewById(R.id.kyc_phone_next);
            // The button background is a GradientDrawable filled with buttonBackColor, and its
            // text takes buttonColor, which this test leaves unchanged.
            assertEquals(Color.parseColor("#ABCDEF"), ((GradientDrawable) next.getBackground()).getColor().getDefaultColor());
            assertEquals(Color.parseColor(KYCConfig.buttonColor), next.getCurrentTextColor());
        } finally {
            KYCConfig.textColor = textColor;
            KYCConfig.buttonBackColor = buttonBackColor;
            KYCConfig.textfont = textfont;
        }
    }

    @Test
    public void galleryEngineShowsThePicture() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView thumbnail = new ImageView(activity);
        // A 600 px picture at the 300 px grid target halves once (600 / 2 = 300 fits, 600 / 4 =
        // 150 does not), hence the width of 300; waitFor covers the decode on the io thread.
        ImageEngineProvider.getEngine().loadGridImage(activity, picture("gallery.png", 600).getPath(), thumbnail);
        waitFor("the thumbnail", () -> thumbnail.getDrawable() != null);
        assertEquals(300, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void fullScreenOverlayShowsAndHides() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FullScreenDialogs overlay = FullScreenDialogs.Companion.getInstance(activity);
        overlay.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View content = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof FrameLayout);
        // 0x7F000000 is black at alpha 0x7F, about half transparent.
        assertEquals(0x7F000000, background(content));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width);
        // A second show is expected to reuse the dialog already showing, not create another.
        overlay.show();
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        overlay.hide();
        assertFalse(dialog.isShowing());
    }
}
