/*
 * Shows time slots as rows from the order_time_item layout, each reading day, start time and end
 * time. One row at a time is highlighted. iPosSelect holds its index, and a tap updates it and
 * redraws all rows. The tap is then reported to the optional OnClickOrderITem with the position,
 * the slot id and a null order.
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
import altarix.com.cosmo.home.interfaces.OnClickOrderITem;
import altarix.com.cosmo.model.OrderTime;

public class TimeAdapter extends RecyclerView.Adapter<TimeAdapter.ViewHolder> {

	private List<OrderTime> dataSource = new ArrayList<>();
	private BaseFragment baseFragment;
	/**
	 * -1 matches no position, so no row is highlighted until one is tapped.
	 */
	private int iPosSelect = -1;

	public TimeAdapter(BaseFragment baseFragment) {
		this.baseFragment = baseFragment;
	}

	OnClickOrderITem onClickOrderITem;

	public void setOnClickOrderITem(OnClickOrderITem onClickOrderITem) {
		this.onClickOrderITem = onClickOrderITem;
	}

	/**
	 * Returns the adapter's live list, not a copy.
	 */
	public List<OrderTime> getDataSource() {
		return dataSource;
	}

	/**
	 * iPosSelect is kept, so the same index stays highlighted in the new list.
	 */
	public void setDataSource(List<OrderTime> dataSource) {
		this.dataSource = dataSource;
		notifyDataSetChanged();
	}


	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view = LayoutInflater.from(baseFragment.getContext()).inflate(R.layout.order_time_item,
				viewGroup, false);
		ViewHolder viewHolder = new ViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		// Each bind first resets the grey text and default background, because a recycled row may
		// still carry the highlight from another position.
		holder.itemView.setBackground(baseFragment.getActivity().getResources()
				.getDrawable(R.drawable.radius_login));
		holder.txtOrderTime.setTextColor(baseFragment.getResources()
				.getColor(R.color.grey));
		if (iPosSelect == position) {
			holder.txtOrderTime.setTextColor(baseFragment.getResources()
					.getColor(R.color.white));
			holder.itemView.setBackground(baseFragment.getActivity().getResources()
					.getDrawable(R.drawable.bg_green_light));
		}

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iPosSelect = position;
				// Redrawing every row is what returns the previously selected row to its default
				// look.
				notifyDataSetChanged();
				if (onClickOrderITem != null) {
					onClickOrderITem.OnClickOder(position,
							dataSource.get(position).getId(),
							null);

				}
			}
		});
		holder.bindView(dataSource.get(position));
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

		public void bindView(OrderTime orderTime) {
			// A slot with day "Mon", from "9" and to "11" reads "Mon : 9 - 11".
			txtOrderTime.setText(orderTime.getDay() + " : " +
					orderTime.getFromTime() + " - " +
					orderTime.getToTime());
		}
	}


}
