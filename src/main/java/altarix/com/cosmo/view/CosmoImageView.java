/*
 * Image view subclass whose three standard view constructors only delegate to AppCompatImageView,
 * letting it be created in code or inflated from layouts with attributes.
 */
package altarix.com.cosmo.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class CosmoImageView extends AppCompatImageView {
    public CosmoImageView(Context context) {
        super(context);
    }

    public CosmoImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CosmoImageView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }
}
