package altarix.com.cosmo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import altarix.com.cosmo.R;

/**
 * A message with a title, an OK button and an optional No button.
 * showCancel: the back key or a tap outside may close it (counted as No).
 * showNo: the No button is shown.
 * isHide: the soft keyboard is hidden while it shows (it comes over a form being typed in).
 * The handler may be null; OK and No close the dialog before calling it.
 */
public class WarningDialog extends Dialog {

    public WarningDialog(@NonNull Context context, String title, String content, String strOK, String txtNo,
                         boolean showCancel, boolean showNo, WarningHandler warningHandler) {
        this(context, title, content, strOK, txtNo, showCancel, showNo, false, warningHandler);
    }

    public WarningDialog(@NonNull Context context, String title, String content, String strOK, String txtNo,
                         boolean showCancel, boolean showNo, boolean isHide, final WarningHandler warningHandler) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_warning);
        // The layout draws its own rounded box.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtTitle = (TextView) findViewById(R.id.txtWarningTitle);
        if (TextUtils.isEmpty(title)) {
            txtTitle.setVisibility(View.GONE);
        } else {
            txtTitle.setText(title);
        }
        ((TextView) findViewById(R.id.txtWarningContent)).setText(content);

        TextView btnOk = (TextView) findViewById(R.id.btnWarningOk);
        btnOk.setText(strOK);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (warningHandler != null) {
                    warningHandler.onOK();
                }
            }
        });

        TextView btnNo = (TextView) findViewById(R.id.btnWarningNo);
        btnNo.setText(txtNo);
        btnNo.setVisibility(showNo ? View.VISIBLE : View.GONE);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (warningHandler != null) {
                    warningHandler.onNo();
                }
            }
        });

        setCancelable(showCancel);
        setCanceledOnTouchOutside(showCancel);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (warningHandler != null) {
                    warningHandler.onNo();
                }
            }
        });

        if (isHide) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    public interface WarningHandler {
        void onOK();

        void onNo();
    }
}
