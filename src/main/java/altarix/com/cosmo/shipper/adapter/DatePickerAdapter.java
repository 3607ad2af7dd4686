package altarix.com.cosmo.shipper.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import altarix.com.cosmo.R;

/**
 * Rows of DatePickerDialog: the months 1-12 (type 1) or the last YEAR_COUNT years up to the
 * current one (type 2), each as "<word> <number>". The dialog shows three rows and takes the one
 * below the first visible row, the middle one. So one blank row sits at each end, letting the
 * first and the last value reach the middle. The top blank row holds the number just before the
 * first value (month 0, the year before): the dialog's start search compares with
 * Calendar.MONTH, which counts from 0, and with Calendar.YEAR, and scrolls the match to the top,
 * which puts the current month or year in the middle.
 */
public class DatePickerAdapter extends RecyclerView.Adapter<DatePickerAdapter.ViewHolder> {
    private static final int TYPE_MONTH = 1;
    private static final int YEAR_COUNT = 10;

    private Context context;
    private List<String> dataSource = new ArrayList<>();

    public DatePickerAdapter(Context context, int type) {
        this.context = context;
        int first, last;
        String word;
        if (type == TYPE_MONTH) {
            word = context.getString(R.string.picker_month);
            first = 1;
            last = 12;
        } else {
            word = context.getString(R.string.picker_year);
            last = Calendar.getInstance().get(Calendar.YEAR);
            first = last - YEAR_COUNT + 1;
        }
        // From the blank row before the first value to the blank row after the last one.
        for (int value = first - 1; value <= last + 1; value++) {
            dataSource.add(word + " " + value);
        }
    }

    /**
     * Every entry, blank rows included, is "<word> <number>"; positions match the list rows.
     */
    public List<String> getDataSource() {
        return dataSource;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.date_picker_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The two end rows only make room and show nothing.
        boolean blank = position == 0 || position == dataSource.size() - 1;
        holder.txtDate.setText(blank ? "" : dataSource.get(position));
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtDate;

        public ViewHolder(View itemView) {
            super(itemView);
            txtDate = (TextView) itemView.findViewById(R.id.txtDate);
        }
    }
}
