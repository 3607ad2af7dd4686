/*
 * Shows a list of LocaitonItem addresses in a RecyclerView, one row per item with its full address
 * and a remove icon. The owner fills it with setDataSource and registers an OnClickRemoveTraders
 * listener. Tapping the icon reports the row position and the item's id, and the owner may then
 * call removeItem to drop that row. Rows whose default flag equals 1 hide the remove icon, so they
 * cannot be removed from here.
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
import altarix.com.cosmo.model.LocaitonItem;

public class AddressTradersAdapter extends RecyclerView.Adapter<AddressTradersAdapter.ViewHolder> {
    /**
     * Starts as an empty list, so getItemCount returns 0 before setDataSource. setDataSource
     * stores the caller's list reference, so removeItem edits that same list.
     */
    private List<LocaitonItem> tradersItems = new ArrayList<>();
    private BaseFragment baseFragment;
    OnClickRemoveTraders onClickRemoveTraders;
    public AddressTradersAdapter(BaseFragment baseFragment){
        this.baseFragment = baseFragment;
    }
    public void setDataSource(List<LocaitonItem> tradersItems){
        this.tradersItems = tradersItems;
        notifyDataSetChanged();
    }
    /**
     * Removes by index from the held list and then refreshes every row. The position must be in
     * 0..size-1, or List.remove throws IndexOutOfBoundsException.
     */
    public void removeItem(int position){
        tradersItems.remove(position);
        notifyDataSetChanged();
    }
    public void setOnClickRemoveTraders(OnClickRemoveTraders onClickRemoveTraders){
        this.onClickRemoveTraders = onClickRemoveTraders;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(baseFragment.getContext()).inflate(R.layout.item_traders, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        viewHolder.txtName.setText(tradersItems.get(position).getFullAddress());
        viewHolder.ivRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickRemoveTraders!=null){
                    // Passes both the position, for removeItem, and the item's id, so the owner
                    // has both values.
                    onClickRemoveTraders.OnRemove(position,tradersItems.get(position).getId());
                }
            }
        });
        // Visibility is set in both branches because recycled holders keep the state of the row
        // they last showed. For example, a holder last used for a default row would otherwise stay
        // hidden on a removable one.
        if (tradersItems.get(position).getDefault_flag() == 1){
            viewHolder.ivRemove.setVisibility(View.GONE);
        }else {
            viewHolder.ivRemove.setVisibility(View.VISIBLE);
        }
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
