/*
 * Callbacks through which KYCConnectionTools reports a successful or failed verification.
 */
package com.zallalin.main_kyc;

public interface KYCConnectionListener {
    void onCerSuccess();
    void onCerFailure();

    void onCerBack();
}
