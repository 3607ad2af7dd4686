/*
 * Dialog that lets the user pick a value from a vertical list built by DatePickerAdapter for the
 * given type. The second space-separated token of each entry is read as a number. On opening, the
 * list scrolls to the first entry whose number equals the current Calendar month, which counts
 * from 0, or the current year. A custom snap helper moves at most one item per fling. Pressing
 * select dismisses the dialog and reports the type and the number of the entry just below the
 * first visible row to OnSelectDate.
 */
package altarix.com.cosmo.shipper.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Calendar;

import altarix.com.cosmo.R;
import altarix.com.cosmo.shipper.adapter.DatePickerAdapter;

public class DatePickerDialog extends Dialog {
    private RecyclerView listDate;
    /**
     * Kept as a field because the select button later asks it for the first visible position.
     */
    LinearLayoutManager layoutManagerFont;
    public DatePickerDialog(@NonNull Context context, int type, OnSelectDate onSelectDate) {
        super(context);
        setContentView(R.layout.date_picker_dialog);
        listDate = (RecyclerView) findViewById(R.id.dateList);
        // Sets up the layout manager and snap helper before the adapter and the scroll, because
        // scrollToPosition goes through the layout manager.
        prepairList();
        // Stays 0, the top entry, when no entry matches the current month or year.
        int position = 0;
        final DatePickerAdapter datePickerAdapter = new DatePickerAdapter(getContext(), type);
        Calendar calendar = Calendar.getInstance();
        listDate.setAdapter(datePickerAdapter);
        for (int i = 0; i < datePickerAdapter.getDataSource().size(); i++) {
            // Every entry must hold a space followed by an integer, or split and parseInt throw
            // here.
            String item = datePickerAdapter.getDataSource().get(i).split(" ")[1].trim();
            // MONTH counts from 0, so in July it is 6 and the first entry whose number is 6 wins;
            // an entry equal to the current year also matches, and the loop stops at the first
            // hit.
            if (Integer.parseInt(item) == calendar.get(Calendar.MONTH) || Integer.parseInt(item) == calendar.get(Calendar.YEAR)) {
                position = i;
                break;
            }
        }
        listDate.scrollToPosition(position);
        findViewById(R.id.btnSelect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, the button does nothing and the dialog stays open.
                if (onSelectDate != null) {
                    dismiss();
                    // Reads the entry one below the first visible row; for example, first visible
                    // 4 reads entry 5, and NO_POSITION (-1) reads entry 0, while a first visible
                    // row at the last index would run past the end.
                    onSelectDate.onDateSelect(type, Integer.valueOf(datePickerAdapter.getDataSource().get(layoutManagerFont.findFirstVisibleItemPosition() + 1).split(" ")[1].trim()));
                }
            }
        });
    }

    public void prepairList() {
        // Vertical and not reversed, so velocityY below 0 means moving toward earlier entries.
        layoutManagerFont = new LinearLayoutManager(
                getContext(), LinearLayoutManager.VERTICAL, false);
        listDate.setLayoutManager(layoutManagerFont);
        // Replaces the default target choice so a fling of any speed moves one item from the
        // centred one.
        LinearSnapHelper snapHelperFont = new LinearSnapHelper() {
            // Override this method in the SnapHelper class.

            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX,
                                              int velocityY) {
                // findSnapView returns the view closest to the centre; null means nothing can
                // snap.
                View centerView = findSnapView(layoutManager);
                if (centerView == null) return RecyclerView.NO_POSITION;

                int position = layoutManager.getPosition(centerView);
                // -1 survives only when the layout scrolls neither way, and the clamp below turns
                // it into 0.
                int targetPosition = -1;
                if (layoutManager.canScrollHorizontally()) {
                    if (velocityX < 0) {
                        targetPosition = position - 1;
                    } else {
                        targetPosition = position + 1;
                    }
                }

                // Checked after the horizontal case, so a layout that scrolls both ways follows
                // velocityY.
                if (layoutManager.canScrollVertically()) {
                    // Zero or positive velocity steps forward; for example, centre item 5 with
                    // velocityY -1200 targets 4.
                    if (velocityY < 0) {
                        targetPosition = position - 1;
                    } else {
                        targetPosition = position + 1;
                    }
                }

                final int firstItem = 0;
                final int lastItem = layoutManager.getItemCount() - 1;
                // Keeps the target in range: centre 0 flung back gives -1, which becomes 0, and
                // centre 9 of 10 flung forward stays 9.
                targetPosition = Math.min(lastItem, Math.max(targetPosition, firstItem));
                return targetPosition;
            }
        };
        snapHelperFont.attachToRecyclerView(listDate);
    }

    /**
     * The type is passed back unchanged, so one listener can serve several pickers.
     */
    public interface OnSelectDate {
        void onDateSelect(int type, int value);
    }
}
