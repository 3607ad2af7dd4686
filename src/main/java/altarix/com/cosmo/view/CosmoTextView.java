/*
 * Text view subclass that only forwards the three standard view constructors to AppCompatTextView,
 * so it can be inflated from layouts with attributes or styles.
 */
package altarix.com.cosmo.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CosmoTextView extends AppCompatTextView {
    public CosmoTextView(Context context){
        super(context);
    }

    public CosmoTextView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public CosmoTextView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }
}
