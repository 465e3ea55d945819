package com.zallalin.main_kyc;

public class EnableButtonTask implements Runnable {
    private final EmailCodeSubmitListener listener;

    public EnableButtonTask(EmailCodeSubmitListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // 恢复按钮点击事件
        listener.activity.nextButton.setEnabled(true);
    }

}
