/*
 * Builds and immediately shows a bottom sheet with a title, two options and a cancel row, picking
 * a night or day layout from KYCConfig.day. The constructor runs buildDialog, which creates a
 * second Dialog, keeps it in the dialog field and shows that one; the instance's own window gets
 * no content. A tap on the title or on either option calls the matching BottomChooseListener
 * method and then dismisses the sheet; cancel only dismisses.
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

public class BottomChooseDialog extends Dialog {

    /**
     * Must be set with setListener before the user taps the title or an option, because those
     * handlers call it without a null check.
     */
    public BottomChooseListener listener;

    public TextView titleView;

    public TextView optionOneView;

    public TextView optionTwoView;

    public TextView cancelView;

    /**
     * The Dialog actually shown; every click handler dismisses this one, not the outer instance.
     */
    public Dialog dialog;

    public void setListener(BottomChooseListener listener) {
        this.listener = listener;
    }

    public BottomChooseDialog(Context context) {
        super(context);
        buildDialog();
    }

    public final void buildDialog() {

        dialog = new Dialog(getContext(), R.style.BottomDialogStyle);

        //填充对话框的布局
        View inflate;
        // Only the exact string NIGHT selects the night layout; any other value, in any letter
        // case, gets the day layout.
        if (KYCConfig.day.equals("NIGHT")) {
            inflate = LayoutInflater.from(getContext()).inflate(R.layout.kyc_bottom_dialog_choose_night, null);
        } else {
            inflate = LayoutInflater.from(getContext()).inflate(R.layout.kyc_bottom_dialog_choose, null);
        }
        //初始化控件
        titleView = inflate.findViewById(R.id.tv_dialog_title);

        optionOneView = inflate.findViewById(R.id.tv_dialog_one);

        optionTwoView = inflate.findViewById(R.id.tv_dialog_two);

        cancelView = inflate.findViewById(R.id.tv_dialog_cancel);

        //标题
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss, so it is called while the sheet is still open.
                BottomChooseDialog.this.listener.onTitleClick();

                BottomChooseDialog.this.dialog.dismiss();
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

        //第二个选项按钮
        optionTwoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOptionTwoClick();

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

        // Width is 95% of the display width in pixels, truncated by the cast, e.g. a 1080 px
        // display gives (int) 1026.0 = 1026.
        lp.width = (int) (dialogWindow.getWindowManager().getDefaultDisplay().getWidth() * 0.95); //宽度

        // With bottom gravity, y is an offset from the bottom edge in pixels, leaving a 20 px gap
        // below the sheet.
        lp.y = 20;//设置Dialog距离底部的距离

        //将属性设置给窗体
        dialogWindow.setAttributes(lp);

        dialog.show();//显示对话框
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {}

    public interface BottomChooseListener {

        void onTitleClick();

        void onOptionOneClick();

        void onOptionTwoClick();
    }
}
