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
    private int reported = INVALID_POSITION;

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
                report(view, position, id);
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
        boolean unchanged = position == getSelectedItemPosition();
        picked = true;
        super.setSelection(position);
        if (firstPick && unchanged) {
            // The spinner already holds this position, so it will not report the pick itself.
            if (getSelectedView() != null) {
                getSelectedView().setVisibility(VISIBLE);
            }
            report(getSelectedView(), position, getItemIdAtPosition(position));
        }
    }

    /**
     * Passes a selection on once the user has picked, and only when it differs from the last
     * one passed on.
     */
    private void report(View view, int position, long id) {
        if (picked && listener != null && position != reported) {
            reported = position;
            listener.onItemSelected(this, view, position, id);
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
