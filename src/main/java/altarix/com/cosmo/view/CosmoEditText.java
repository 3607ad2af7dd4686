/*
 * Edit text subclass that passes each of the three standard view constructors straight to
 * AppCompatEditText, so layouts can inflate it with attributes or a style.
 */
package altarix.com.cosmo.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class CosmoEditText extends AppCompatEditText {
    public CosmoEditText(Context context) {
        super(context);
    }

    public CosmoEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CosmoEditText(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }
}
