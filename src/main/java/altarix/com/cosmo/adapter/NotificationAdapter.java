/*
 * Shows NotificaitonItem rows with a title, a creation time and an icon chosen by type; some rows
 * also get an agree/cancel options bar. Types below 4 get the alert icon and show the bar only
 * while their status is 0 or less. Other types get the type icon and never show the bar. Three
 * optional listeners receive taps. A row tap reports its position and item, while the agree and
 * cancel buttons report only the position, so the owner must look the item up itself. resetList
 * redraws without changing the data, so status changes made to held items show up.
 */
package altarix.com.cosmo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import altarix.com.cosmo.R;
import altarix.com.cosmo.base.BaseFragment;
import altarix.com.cosmo.home.interfaces.OnClickCancle;
import altarix.com.cosmo.home.interfaces.OnClickNotification;
import altarix.com.cosmo.model.NotificaitonItem;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {
    /**
     * Starts empty. setDatas stores the caller's list reference, and addData appends to whichever
     * list is held.
     */
    List<NotificaitonItem> items = new ArrayList<>();
    BaseFragment baseFragment;
    OnClickNotification onClickNotification;
    // The home.interfaces listener is meant here, not the same-named one in this package
    altarix.com.cosmo.home.interfaces.OnClickAgree onClickAgree;
    OnClickCancle onClickCancle;

    public NotificationAdapter(BaseFragment baseFragment) {
        this.baseFragment = baseFragment;
    }

    public void setDatas(List<NotificaitonItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnClickNotification(OnClickNotification onClickNotification) {
        this.onClickNotification = onClickNotification;
    }

    public void setOnClickAgree(altarix.com.cosmo.home.interfaces.OnClickAgree onClickAgree) {
        this.onClickAgree = onClickAgree;
    }

    public void setOnClickCancle(OnClickCancle onClickCancle) {
        this.onClickCancle = onClickCancle;
    }

    public void addData(List<NotificaitonItem> orders) {
        items.addAll(orders);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(baseFragment.getContext()).inflate(R.layout.notification_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final NotificaitonItem item = items.get(position);
        viewHolder.txtName.setText(item.getTitle());
        viewHolder.txtTime.setText(item.getCreatedDate());
        // Concatenating with "" gives setText a non-null string, so a null description becomes the
        // text "null". This view is then hidden on every bind.
        viewHolder.txtDes.setText("" + item.getDescription());
        viewHolder.txtDes.setVisibility(View.GONE);
        // For example, type 2 with status 0 shows the options bar and type 2 with status 1 hides
        // it. Type 4 or higher always hides the bar and uses the ic_type icon.
        if (item.getType() < 4) {
            viewHolder.ivNotification.setBackground(baseFragment.getResources().getDrawable(R.drawable.ic_alert));
            if(item.getStatus() > 0){
                viewHolder.llOption.setVisibility(View.GONE);
            }else {
                viewHolder.llOption.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.ivNotification.setBackground(baseFragment.getResources().getDrawable(R.drawable.ic_type));
            viewHolder.llOption.setVisibility(View.GONE);
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            if(onClickNotification != null){
                onClickNotification.OnClickNotification(position,item);
            }
            }
        });
        // Agree and cancel pass only the position, unlike the row click, which also passes the
        // item.
        viewHolder.txtAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onClickAgree != null){
                    onClickAgree.OnClickAgree(position);
                }
            }
        });
        viewHolder.txtCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onClickCancle != null){
                    onClickCancle.OnClickCancle(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtName, txtDes;
        ImageView ivNotification;
        TextView txtTime;
        TextView txtAgree;
        TextView txtCancle;
        LinearLayout llOption;

        public ViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            txtDes = itemView.findViewById(R.id.txtDes);
            ivNotification = itemView.findViewById(R.id.ivNotification);
            txtTime = itemView.findViewById(R.id.txtTime);
            txtAgree = itemView.findViewById(R.id.txtAgree);
            txtCancle = itemView.findViewById(R.id.txtCancle);
            llOption = itemView.findViewById(R.id.llOption);
        }
    }

    /**
     * Rebinds every row from the current list without replacing it, so changes made to items in
     * place become visible.
     */
    public void resetList() {
        notifyDataSetChanged();
    }
}
