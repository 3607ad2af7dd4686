/*
 * RecyclerView adapter that shows ContactTypeItem names as single-choice chips using the
 * order_time_item layout. The last tapped index is kept in iPosSelect. Binding gives each row the
 * grey default look, then switches it to white-on-green if its index is the selected one. A tap
 * stores the index, rebinds every row and passes the item to the listener when one is set.
 */
package altarix.com.cosmo.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import altarix.com.cosmo.R;
import altarix.com.cosmo.home.interfaces.OnClickContactType;
import altarix.com.cosmo.model.response.ContactTypeItem;

public class ContactTypeAdapter extends RecyclerView.Adapter<ContactTypeAdapter.ViewHolder> {

    private Context baseFragment;
    private List<ContactTypeItem> dataSource = new ArrayList<>();
    OnClickContactType onClickContactType;
    /**
     * -1 means nothing is selected. setDataSource does not reset it, so after the list is replaced
     * the same position stays highlighted.
     */
    private int iPosSelect = -1;
    public void setOnClickOrderITem(OnClickContactType onClickOrderITem) {
        this.onClickContactType = onClickOrderITem;
    }

    public ContactTypeAdapter(Context baseFragment) {
        this.baseFragment = baseFragment;

    }

    public List<ContactTypeItem> getDataSource() {
        return dataSource;
    }

    public void setDataSource(List<ContactTypeItem> dataSource) {
        this.dataSource = dataSource;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(baseFragment).inflate(R.layout.order_time_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        // The default look is applied on every bind because holders are recycled. Without it, a
        // reused view could keep the green selected background.
        viewHolder.itemView.setBackground(baseFragment.getResources().getDrawable(R.drawable.radius_login));
        viewHolder.txtOrderTime.setTextColor(baseFragment.getResources().getColor(R.color.grey));
        if (iPosSelect == i) {
            viewHolder.txtOrderTime.setTextColor(baseFragment.getResources().getColor(R.color.white));
            viewHolder.itemView.setBackground(baseFragment.getResources().getDrawable(R.drawable.bg_green_light));
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // i is the position captured at bind time. notifyDataSetChanged rebinds all rows,
                // which clears the previous highlight.
                iPosSelect = i;
                notifyDataSetChanged();
                if (onClickContactType != null) {
                    onClickContactType.OnClickContactType(dataSource.get(i));
                }
            }
        });
        viewHolder.bindView(dataSource.get(i));
    }


    @Override
    public int getItemCount() {
        return dataSource.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtOrderTime;

        public ViewHolder(View itemView) {
            super(itemView);
            txtOrderTime = (TextView) itemView.findViewById(R.id.txtOrderTime);
        }

        public void bindView(ContactTypeItem contactTypeItem) {
            txtOrderTime.setText(contactTypeItem.getName());
        }
    }

}
