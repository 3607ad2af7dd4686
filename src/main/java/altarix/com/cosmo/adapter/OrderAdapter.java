/*
 * Shows a list of orders as RecyclerView rows built from the order_item layout, one row per Order.
 * Callers fill the list with setData, which replaces it, or addData, which appends to it, and each
 * call redraws every row. onBindViewHolder copies the code, category, amount, time window and
 * names into the row, loads the shipper and transfer avatars with Picasso, and hides the divider
 * when neither avatar is present. Row taps go to the optional OnClickOrderITem listener with the
 * position, the order id and the order.
 */
package altarix.com.cosmo.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import altarix.com.cosmo.R;
import altarix.com.cosmo.base.BaseFragment;
import altarix.com.cosmo.home.interfaces.OnClickOrderITem;
import altarix.com.cosmo.model.Order;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {

	/**
	 * Starts empty, so getItemCount returns 0 before any data arrives.
	 */
	List<Order> orders = new ArrayList<>();
	OnClickOrderITem onClickOrderITem;

	/**
	 * Keeps the given list itself rather than copying it, so later addData calls append into the
	 * caller's list.
	 */
	public void setData(List<Order> orders) {
		this.orders = orders;
		notifyDataSetChanged();
	}

	public void setOnClickOrderITem(OnClickOrderITem onClickOrderITem) {
		this.onClickOrderITem = onClickOrderITem;
	}

	private BaseFragment baseFragment;

	/**
	 * The fragment supplies the Context used to inflate rows and to start Picasso loads.
	 */
	public OrderAdapter(BaseFragment baseFragment) {
		this.baseFragment = baseFragment;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

		// Passing false for attachToRoot lets RecyclerView attach the row itself, while the parent
		// still supplies the layout params.
		View view = LayoutInflater.from(baseFragment.getContext())
				.inflate(R.layout.order_item, viewGroup, false);
		ViewHolder viewHolder = new ViewHolder(view);
		return viewHolder;
	}

	public void addData(List<Order> orders) {
		this.orders.addAll(orders);
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		final Order order = orders.get(position);
		// Appending an empty string turns each value into text, so the CharSequence form of
		// setText is used whatever type the getter returns.
		holder.txtOrderId.setText(order.getCode() + "");
		holder.txtName.setText(order.getDetail().getCategory_name() + "");
		holder.txtPrice.setText(order.getDetail().getAmount_order() + "");
		// With a from time of 9 and a to time of 11, this shows "9-11, " followed by the order
		// date.
		holder.txtDate.setText(order.getDetail().getTime_order_from() + "-" + order.getDetail().getTime_order_to() +
				", " + order.getDetail().getOrder_date());

		// Rows are recycled, so the empty case must clear any name left over from an earlier
		// order.
		if (!TextUtils.isEmpty(order.getDetail().getShipper_name())) {
			holder.txtNameOrder.setText(order.getDetail().getShipper_name());
		} else {
			holder.txtNameOrder.setText("");
		}

		if (!TextUtils.isEmpty(order.getDetail().getTransfer_name())) {
			holder.txtNameByOrder.setText(order.getDetail().getTransfer_name());
		} else {
			holder.txtNameByOrder.setText("");
		}

		// Each flag starts true and is cleared when its avatar is present. The divider hides only
		// if both stay true.
		boolean isHide = true, isHideLine = true;
		if (order.getShipper_avatar() != null) {
			isHideLine = false;
			holder.llShiper.setVisibility(View.VISIBLE);
			Picasso.with(baseFragment.getContext()).load(order.getShipper_avatar()
					.getAvatar()).placeholder(R.drawable.ic_account_active)
					.into(holder.ivFromUSer);
		} else {
			// GONE removes the block from layout, so a recycled row does not keep another order's
			// avatar.
			holder.llShiper.setVisibility(View.GONE);
		}

		if (order.getTransfer_avatar() != null) {
			isHide = false;
			holder.llTransfer.setVisibility(View.VISIBLE);
			Picasso.with(baseFragment.getContext()).load(order.getTransfer_avatar()
					.getAvatar()).placeholder(R.drawable.ic_account_active)
					.into(holder.ivToUser);
		} else {
			holder.llTransfer.setVisibility(View.GONE);
		}


		// For example, a shipper avatar with no transfer avatar leaves isHideLine false, so the
		// line stays visible.
		if (isHide && isHideLine) {
			holder.line.setVisibility(View.GONE);
		} else {
			holder.line.setVisibility(View.VISIBLE);

		}


		// A new listener is set on each bind so that a recycled row reports its current order. The
		// null check makes the listener optional.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickOrderITem != null) {
					onClickOrderITem.OnClickOder(position, order.getId(), order);
				}
			}
		});

	}

	@Override
	public int getItemCount() {
		return orders.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		TextView txtOrderId;
		TextView txtDate;
		TextView txtName;
		TextView txtStatus;
		TextView txtPrice;
		TextView txtNameOrder;
		TextView txtNameByOrder;
		CircleImageView ivFromUSer, ivToUser;
		LinearLayout llShiper, llTransfer;
		View line;

		/**
		 * Looks up each child view once when the row is created, so binding does not repeat the
		 * findViewById calls.
		 */
		public ViewHolder(View itemView) {
			super(itemView);
			txtOrderId = (TextView) itemView.findViewById(R.id.txtOrderId);
			txtDate = (TextView) itemView.findViewById(R.id.txtDate);
			txtName = (TextView) itemView.findViewById(R.id.txtName);
			txtStatus = (TextView) itemView.findViewById(R.id.txtStatus);
			txtPrice = (TextView) itemView.findViewById(R.id.txtPrice);
			txtNameOrder = (TextView) itemView.findViewById(R.id.txtNameOrder);
			txtNameByOrder = (TextView) itemView.findViewById(R.id.txtNameByOrder);
			ivFromUSer = (CircleImageView) itemView.findViewById(R.id.ivFromUser);
			ivToUser = (CircleImageView) itemView.findViewById(R.id.ivToUser);
			llShiper = (LinearLayout) itemView.findViewById(R.id.llShiper);
			llTransfer = (LinearLayout) itemView.findViewById(R.id.lltransfer);
			line = itemView.findViewById(R.id.view_line);

		}
	}
}
