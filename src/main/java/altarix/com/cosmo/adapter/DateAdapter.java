/*
 * Shows Date items as selectable cells in a RecyclerView and tracks one selected index,
 * iPosSelect, where -1 means none. Tapping a cell that has a non-empty date selects it and redraws
 * all cells, so only that cell is highlighted. It then passes the cell's full date to the
 * OnClickGetDate listener. Tapping a cell without a date instead asks the listener to show a date
 * popup for that position. setDataSource clears the selection, so an index from the old list is
 * not carried over.
 */
package altarix.com.cosmo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import altarix.com.cosmo.R;
import altarix.com.cosmo.base.BaseFragment;
import altarix.com.cosmo.home.interfaces.OnClickGetDate;
import altarix.com.cosmo.model.Date;

public class DateAdapter extends RecyclerView.Adapter<DateAdapter.ViewHolder> {
    private List<Date> dataSource = new ArrayList<>();
    private BaseFragment baseFragment;
    /**
     * Index of the highlighted cell. -1 matches no position, so nothing is highlighted until a tap
     * or setiPosSelect.
     */
    private int iPosSelect = -1;
    OnClickGetDate onClickGetDate;
    public DateAdapter(BaseFragment baseFragment){
        this.baseFragment = baseFragment;
    }
    public void setOnClickGetDate(OnClickGetDate onClickGetDate){
        this.onClickGetDate = onClickGetDate;
    }

    public List<Date> getDataSource() {
        return dataSource;
    }

    public void setDataSource(List<Date> dataSource) {
        iPosSelect = -1;
        this.dataSource = dataSource;
        notifyDataSetChanged();
    }

    public BaseFragment getBaseFragment() {
        return baseFragment;
    }

    public void setBaseFragment(BaseFragment baseFragment) {
        this.baseFragment = baseFragment;
    }

    public int getiPosSelect() {
        return iPosSelect;
    }

    /**
     * Sets the selection without notifyDataSetChanged, so the highlight appears only when the rows
     * are next bound.
     */
    public void setiPosSelect(int iPosSelect) {
        this.iPosSelect = iPosSelect;
    }

    public OnClickGetDate getOnClickGetDate() {
        return onClickGetDate;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(baseFragment.getContext()).inflate(R.layout.date_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Every bind first resets the grey text and default background, then overrides them for
        // the selected position. Without this reset, a recycled holder would keep a previous
        // highlight.
        viewHolder.itemView.setBackground(baseFragment.getActivity().getResources().getDrawable(R.drawable.radius_login));
        viewHolder.txtDayMonth.setTextColor(baseFragment.getResources().getColor(R.color.grey));
        viewHolder.txtDayWeek.setTextColor(baseFragment.getResources().getColor(R.color.grey));
        if(iPosSelect==position){
            viewHolder.txtDayMonth.setTextColor(baseFragment.getResources().getColor(R.color.white));
            viewHolder.txtDayWeek.setTextColor(baseFragment.getResources().getColor(R.color.white));
            viewHolder.itemView.setBackground(baseFragment.getActivity().getResources().getDrawable(R.drawable.bg_green_light));
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because && binds tighter than ||, this reads (date non-null and non-empty) ||
                // (no listener). With no listener, every tap just selects the cell, so the else
                // branch runs only when onClickGetDate is set. For example, with a listener, a
                // cell whose getDate is null or empty goes to OnShowDatePopup.
                if (dataSource.get(position).getDate()!=null && !dataSource.get(position).getDate().isEmpty()||onClickGetDate==null) {
                    iPosSelect = position;
                    notifyDataSetChanged();
                    if (onClickGetDate != null) {
                        onClickGetDate.OnGetDate(dataSource.get(position).getFullDate());
                    }
                }else {
                   onClickGetDate.OnShowDatePopup(position);
                }
            }
        });
        viewHolder.bindView(dataSource.get(position));
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView txtDayWeek,txtDayMonth;
        public ViewHolder(View itemView) {
            super(itemView);
            txtDayWeek = itemView.findViewById(R.id.dayOffWeek);
            txtDayMonth = itemView.findViewById(R.id.date);
        }

        public void bindView(Date date) {
            txtDayWeek.setText(date.getDayOffWeek());
            txtDayMonth.setText(date.getDate());
        }
    }
    /**
     * Returns the full date of the first item. The list must hold at least one item, or get(0)
     * throws IndexOutOfBoundsException.
     */
    public String getFirstItem(){
        String date = dataSource.get(0).getFullDate();
        return date;
    }
}
