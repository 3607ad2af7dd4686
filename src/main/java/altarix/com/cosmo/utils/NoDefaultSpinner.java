package altarix.com.cosmo.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * A Spinner that shows no selection until the user picks an item. Before the first pick the
 * selected view is kept invisible and the item-selected listener is not told about the
 * spinner's own initial selection; the first pick is always reported, even of the item the
 * spinner holds internally.
 */
public class NoDefaultSpinner extends Spinner {
    private boolean picked = false;
    private OnItemSelectedListener listener;

    public NoDefaultSpinner(Context context) {
        super(context);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener l) {
        listener = l;
        super.setOnItemSelectedListener(l == null ? null : new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (picked) {
                    listener.onItemSelected(parent, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (picked) {
                    listener.onNothingSelected(parent);
                }
            }
        });
    }

    /**
     * The drop-down and dialog popups call this when the user picks a row.
     */
    @Override
    public void setSelection(int position) {
        boolean firstPick = !picked;
        picked = true;
        boolean unchanged = position == getSelectedItemPosition();
        super.setSelection(position);
        if (firstPick && unchanged) {
            // No change of position, so the spinner itself would not report it.
            if (getSelectedView() != null) {
                getSelectedView().setVisibility(VISIBLE);
            }
            if (listener != null) {
                listener.onItemSelected(this, getSelectedView(), position, getItemIdAtPosition(position));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View selected = getSelectedView();
        if (selected != null) {
            selected.setVisibility(picked ? VISIBLE : INVISIBLE);
        }
    }
}
