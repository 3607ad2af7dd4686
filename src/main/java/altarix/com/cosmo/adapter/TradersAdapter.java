/*
 * Shows a list of traders as RecyclerView rows, each with the trader's name and a remove icon,
 * inflated from the item_traders layout using the owning fragment's context. A tap on the remove
 * icon is passed on, as row position and trader id, to the listener set with
 * setOnClickRemoveTraders. The adapter never removes a row by itself: the caller decides and then
 * calls removeItem, while setDataSource replaces the whole list.
 */
package altarix.com.cosmo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import altarix.com.cosmo.R;
import altarix.com.cosmo.base.BaseFragment;
import altarix.com.cosmo.home.interfaces.OnClickRemoveTraders;
import altarix.com.cosmo.model.TradersItem;

public class TradersAdapter extends RecyclerView.Adapter<TradersAdapter.ViewHolder> {
    /**
     * Starts empty, so getItemCount returns 0 and nothing is drawn until setDataSource is called.
     */
    private List<TradersItem> tradersItems = new ArrayList<>();
    private BaseFragment baseFragment;
    OnClickRemoveTraders onClickRemoveTraders;
    public TradersAdapter(BaseFragment baseFragment){
        this.baseFragment = baseFragment;
    }

    /**
     * Stores the caller's list reference directly, so removeItem later deletes from that same list
     * object.
     */
    public void setDataSource(List<TradersItem> tradersItems) {
        this.tradersItems = tradersItems;
        notifyDataSetChanged();
    }
    /**
     * Shifts later rows down by one, e.g. removing index 1 from [A, B, C] leaves [A, C], then
     * redraws all rows.
     */
    public void removeItem(int position){
        tradersItems.remove(position);
        notifyDataSetChanged();
    }

    public void setOnClickRemoveTraders(OnClickRemoveTraders onClickRemoveTraders) {
        this.onClickRemoveTraders = onClickRemoveTraders;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(baseFragment.getContext()).inflate(R.layout.item_traders,viewGroup,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        viewHolder.txtName.setText(tradersItems.get(position).getName());
        viewHolder.ivRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one registered after binding still
                // receives clicks.
                if(onClickRemoveTraders != null){
                    onClickRemoveTraders.OnRemove(position,tradersItems.get(position).getId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return tradersItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView txtName;
        ImageView ivRemove;

        public ViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            ivRemove = itemView.findViewById(R.id.ivRemove);
        }
    }
}
