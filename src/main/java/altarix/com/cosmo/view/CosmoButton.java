/*
 * Button subclass that only forwards the three standard view constructors to AppCompatButton, so
 * it can be inflated from layouts with attributes or styles.
 */
package altarix.com.cosmo.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class CosmoButton extends AppCompatButton {
    public CosmoButton(Context context){
        super(context);
    }

    public CosmoButton(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public CosmoButton(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }
}
