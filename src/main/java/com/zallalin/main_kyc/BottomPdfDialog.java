/*
 * Shows a bottom sheet with a single option, built like the choose dialog: a night or day layout
 * chosen from KYCConfig.day, a title row, one option row and a cancel row. The constructor builds
 * and shows a separate Dialog held in the dialog field. Title and option taps call the
 * BottomPdfListener and then dismiss that Dialog; cancel only dismisses it.
 */
package com.zallalin.main_kyc;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyboardShortcutGroup;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zallalin.kycpay.R;

import java.util.List;

public class BottomPdfDialog extends Dialog {

    /**
     * Needs setting before a title or option tap, since both handlers call it without a null
     * check.
     */
    public BottomPdfListener listener;

    public TextView titleView;

    public TextView optionOneView;

    public TextView cancelView;

    public Dialog dialog;

    public void setListener(BottomPdfListener listener) {

        this.listener = listener;
    }

    public BottomPdfDialog(Context context) {

        super(context);
        buildDialog();
    }

    public final void buildDialog() {

        // BottomDialogStyle is applied to this inner Dialog only; the outer instance keeps the
        // default theme from super(context).
        dialog = new Dialog(getContext(), R.style.BottomDialogStyle);

        //填充对话框的布局
        View inflate;
        if (KYCConfig.day.equals("NIGHT")) {
            inflate = LayoutInflater.from(getContext()).inflate(R.layout.kyc_bottom_pdf_dialog_night, null);
        } else {
            inflate = LayoutInflater.from(getContext()).inflate(R.layout.kyc_bottom_pdf_dialog, null);
        }
        //初始化控件
        titleView = inflate.findViewById(R.id.tv_dialog_title_pdf);

        // The ids carry a _pdf suffix, so the night and day pdf layouts must both define them, or
        // findViewById returns null and the following setOnClickListener throws.
        optionOneView = inflate.findViewById(R.id.tv_dialog_one_pdf);

        cancelView = inflate.findViewById(R.id.tv_dialog_cancel_pdf);

        //标题
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                listener.onTitleClick();

                dialog.dismiss();
            }
        });

        //第一个选项按钮
        optionOneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.onOptionOneClick();

                dialog.dismiss();
            }
        });

        //取消
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });

        //将布局设置给Dialog
        dialog.setContentView(inflate);

        //获取Dialog所在的窗体
        Window dialogWindow = dialog.getWindow();

        //设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);

        //获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // 95% of the display width in pixels, truncated by the int cast.
        lp.width = (int) (dialogWindow.getWindowManager().getDefaultDisplay().getWidth() * 0.95); //宽度

        lp.y = 20;//设置Dialog距离底部的距离

        //将属性设置给窗体
        dialogWindow.setAttributes(lp);

        // Shown during construction, so callers only create the object and set the listener.
        dialog.show();//显示对话框
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {}

    public interface BottomPdfListener {

        void onTitleClick();

        void onOptionOneClick();
    }
}
