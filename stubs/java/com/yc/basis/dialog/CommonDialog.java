// Stand-in for the maker's base library (com.yc.basis), written from its callers in this app.
package com.yc.basis.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.yc.basis.R;

/** A message with ok and cancel buttons; each closes the dialog and tells the listener. */
public class CommonDialog extends Dialog implements View.OnClickListener {
    private final TextView desc, ok, cancel;
    private BaseDialogListener listener;

    public CommonDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.basis_dialog_common);
        desc = findViewById(R.id.basis_dialog_desc);
        ok = findViewById(R.id.basis_dialog_ok);
        cancel = findViewById(R.id.basis_dialog_cancel);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    public void setDesc(String s) {
        desc.setText(s);
    }

    public void setOk(String s) {
        ok.setText(s);
    }

    public void setcancel(String s) {
        cancel.setText(s);
    }

    public void setCancelGone() {
        cancel.setVisibility(View.GONE);
    }

    public void setBaseDialogListener(BaseDialogListener l) {
        listener = l;
    }

    public void myShow() {
        show();
    }

    public void myDismiss() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener != null) {
            if (v == ok) {
                listener.ok(null);
            } else {
                listener.cancel(null);
            }
        }
    }
}
