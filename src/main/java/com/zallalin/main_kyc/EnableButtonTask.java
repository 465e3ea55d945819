/*
 * Each instance holds exactly one of the two listeners, set by whichever constructor ran, and
 * reaches the Next button through it.
 */
package com.zallalin.main_kyc;

/**
 * Re-enables Next after the submit delay of EmailCodeSubmitListener or PhoneSubmitListener,
 * ending the double-tap guard.
 */
public class EnableButtonTask implements Runnable {
    private final EmailCodeSubmitListener listener;
    public final PhoneSubmitListener phoneListener;

    public EnableButtonTask(EmailCodeSubmitListener listener) {
        this.listener = listener;
        this.phoneListener = null;
    }

    public EnableButtonTask(PhoneSubmitListener listener) {
        this.listener = null;
        this.phoneListener = listener;
    }

    @Override
    public void run() {
        // A null listener means the phone constructor was used, so phoneListener is non-null in
        // the else branch.
        if (listener != null) {
            // 恢复按钮点击事件
            listener.activity.nextButton.setEnabled(true);
        } else {
            phoneListener.phoneActivity.nextButton.setEnabled(true);
        }
    }

}
