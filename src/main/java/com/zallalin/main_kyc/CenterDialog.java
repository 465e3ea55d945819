/*
 * Shows a centered dialog from a caller-supplied layout, optionally fills in a message, and routes
 * clicks on the listed button ids to one CenterDialogClickListener. All setup happens in onCreate,
 * so the layout is inflated only when show is first called.
 */
package com.zallalin.main_kyc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zallalin.kycpay.R;

public class CenterDialog extends Dialog implements View.OnClickListener {

    public Context context;

    public View contentView;

    public int layoutId;

    public int[] buttonIds;

    public String message;

    public CenterDialogClickListener listener;


    /**
     * mContext must be an Activity, since onCreate casts it to read the display size; every id in
     * resIds must exist in the layout.
     */
    public CenterDialog(String message, Context mContext, int resourceId, int[] resIds) {
        super(mContext, R.style.MyDialog);
        this.context = mContext;
        this.layoutId = resourceId;
        this.buttonIds = resIds;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        // A listener is required before any listed button is tapped; it is called without a null
        // check, and the dialog is not dismissed here.
        listener.onCenterItemClick(this, v);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(contentView);

        // An empty message keeps the layout's own tv_content text; a non-empty one requires
        // tv_content in the layout.
        if (!message.equals("")) {
            TextView content = contentView.findViewById(R.id.tv_content);
            content.setText(message);

            TextView title = contentView.findViewById(R.id.tv_title);
        }

        Display d = ((Activity)context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams param = getWindow().getAttributes();
        // Integer math gives four fifths of the display width, e.g. 1080 * 4 / 5 = 864 px.
        param.width = d.getWidth() * 4 / 5;
        getWindow().setAttributes(param);

        setCanceledOnTouchOutside(true);

        for (int id : buttonIds) {
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setOnCenterItemClickListener(CenterDialogClickListener listener) {
        this.listener = listener;
    }

    public interface CenterDialogClickListener {
        void onCenterItemClick(CenterDialog dialog, View v);
    }

}
