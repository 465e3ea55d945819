package com.zallalin.main_kyc;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

public class HostTest extends KycTestBase {
    @Test
    public void initKycOpensTheFirstProofScreen() throws Exception {
        startFlow("DAY", "TermsAndConditions");
        assertEquals("en", KYCConfig.currentLanguage);
        Intent intent = awaitStarted();
        assertEquals(KYCTermsConditionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.url(), intent.getStringExtra("kycurl"));
        assertEquals(host.getClass().getName(), intent.getStringExtra("contextClassName"));
    }
}
