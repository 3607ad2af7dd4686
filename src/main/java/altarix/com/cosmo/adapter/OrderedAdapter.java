/*
 * Lists orders in RecyclerView rows inflated from the ordered_item layout. Data comes in through
 * setData, which swaps in the caller's list, or addData, which appends to the current list, and
 * both redraw all rows. Binding fills the row with the order code, category, amount, time window,
 * shipper and transfer names. It also shows each avatar block only when that avatar exists and
 * shows the divider when at least one does. Taps are forwarded to the OnClickOrderITem listener,
 * if set, with position, id and order.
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

public class OrderedAdapter extends RecyclerView.Adapter<OrderedAdapter.ViewHolder> {

	/**
	 * An empty list means the adapter reports zero rows until data is set.
	 */
	List<Order> orders = new ArrayList<>();
	OnClickOrderITem onClickOrderITem;

	/**
	 * Stores the caller's list by reference, so addData later mutates that same list.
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
	 * The fragment is the Context source for layout inflation and Picasso.
	 */
	public OrderedAdapter(BaseFragment baseFragment) {
		this.baseFragment = baseFragment;
	}

	public void addData(List<Order> orders) {
		this.orders.addAll(orders);
		notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

		// attachToRoot is false because RecyclerView adds the row to its parent itself.
		View view = LayoutInflater.from(baseFragment.getContext())
				.inflate(R.layout.ordered_item, viewGroup, false);
		ViewHolder viewHolder = new ViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		final Order order = orders.get(position);
		// The empty-string concatenation makes text out of the value, so the CharSequence overload
		// of setText is used.
		holder.txtOrderId.setText(order.getCode() + "");
		holder.txtName.setText(order.getDetail().getCategory_name() + "");
		holder.txtPrice.setText(order.getDetail().getAmount_order() + "");
		// From 9 and to 11 produce "9-11, " followed by the order date.
		holder.txtDate.setText(order.getDetail().getTime_order_from() + "-" + order.getDetail().getTime_order_to() +
				", " + order.getDetail().getOrder_date());
		// The empty branch clears text that a recycled row may still hold from a previous order.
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
		// A divider is needed only if at least one avatar block is shown. Each flag drops to false
		// when its avatar exists.
		boolean isHide = true, isHideLine = true;
		if (order.getShipper_avatar() != null) {
			isHideLine = false;
			holder.llShiper.setVisibility(View.VISIBLE);
			Picasso.with(baseFragment.getContext()).load(order.getShipper_avatar()
					.getAvatar()).placeholder(R.drawable.ic_account_active)
					.into(holder.ivFromUSer);
		} else {
			// Hiding the block keeps a recycled row from showing an earlier order's shipper.
			holder.llShiper.setVisibility(View.GONE);

		}

		if (order.getTransfer_avatar() != null) {
			isHide = false;
			holder.lltransfer.setVisibility(View.VISIBLE);
			Picasso.with(baseFragment.getContext()).load(order.getTransfer_avatar()
					.getAvatar()).placeholder(R.drawable.ic_account_active).into(holder.ivToUser);
		} else {
			holder.lltransfer.setVisibility(View.GONE);

		}


		// With only a transfer avatar, isHide is false, so the line is shown.
		if (isHide && isHideLine) {
			holder.line.setVisibility(View.GONE);
		} else {
			holder.line.setVisibility(View.VISIBLE);

		}

		// The listener is rebound on each bind so that it captures this row's order. Taps are
		// ignored when no listener is set.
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
		CircleImageView ivShiperAvatar;
		LinearLayout llShiper, lltransfer;
		View line;

		/**
		 * Resolves every child view once per created row and keeps the references for later binds.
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
			lltransfer = (LinearLayout) itemView.findViewById(R.id.lltransfer);
			line = itemView.findViewById(R.id.view_line);


		}
	}
}
