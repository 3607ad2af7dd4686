/*
 * A dialog docked at the bottom of the screen at full width that asks for a reason for denial. Its
 * button accepts only a non-empty reason, dismissing the dialog and passing the text to
 * HandlerDialog; an empty field instead shows a WarningDialog.
 */
package altarix.com.cosmo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import altarix.com.cosmo.R;

public class DeniedDialog extends Dialog {
    public DeniedDialog(@NonNull Context context, final HandlerDialog handlerDialog) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.denied_dialog);
        // Starts from the window's current attributes and changes only the size; the result is
        // applied by setAttributes at the end of the constructor.
        android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        final EditText txtWhy = (EditText) findViewById(R.id.txtWhy);
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only truly empty text is rejected, so a reason of just spaces is accepted.
                if (txtWhy.getText().toString().isEmpty()) {
                   WarningDialog warningDialog = new WarningDialog(getContext(), getContext().getResources().getString(R.string.alert), getContext().getResources().getString(R.string.why_denied_content),
                           getContext().getResources().getString(R.string.ok), getContext().getResources().getString(R.string.no), false, false, null);
                   warningDialog.show();
                } else {
                    // The dialog is dismissed before the callback runs; with a null handler the
                    // reason is simply dropped.
                    dismiss();
                    if (handlerDialog != null) {
                        handlerDialog.onAddClick(txtWhy.getText().toString());
                    }
                }
            }
        });
        window.setAttributes(lp);
    }

    /**
     * Only calls super, so no layout, placement or button listener is set up.
     */
    public DeniedDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DeniedDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public interface HandlerDialog {
        void onAddClick(String why);
    }
}
