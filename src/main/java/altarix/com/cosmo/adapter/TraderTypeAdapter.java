/*
 * Shows trader types as selectable rows, reusing the order_time_item layout to print each
 * TradersItem name. The highlighted row is the index held in iPosSelect. That index is set either
 * by a tap or by a call to changeData, and each change redraws all rows. Taps are reported to the
 * optional ClickTypeTrader with the tapped item and its position.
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
import altarix.com.cosmo.home.interfaces.ClickTypeTrader;
import altarix.com.cosmo.home.interfaces.OnClickOrderITem;
import altarix.com.cosmo.model.TradersItem;

public class TraderTypeAdapter extends RecyclerView.Adapter<TraderTypeAdapter.ViewHolder> {

	private List<TradersItem> dataSource = new ArrayList<>();
	private BaseFragment baseFragment;
	/**
	 * -1 matches no position, so nothing is highlighted at first.
	 */
	private int iPosSelect = -1;
	ClickTypeTrader clickTypeTrader;

	public TraderTypeAdapter(BaseFragment baseFragment) {
		this.baseFragment = baseFragment;
	}

	OnClickOrderITem onClickOrderITem;

	public void setOnClickOrderITem(OnClickOrderITem onClickOrderITem) {
		this.onClickOrderITem = onClickOrderITem;
	}

	public List<TradersItem> getDataSource() {
		return dataSource;
	}

	public void setClickTypeTraders(ClickTypeTrader clickTypeTrader) {
		this.clickTypeTrader = clickTypeTrader;
	}

	/**
	 * iPosSelect is not reset here, so the same index stays highlighted in the new list.
	 */
	public void setDataSource(List<TradersItem> dataSource) {
		this.dataSource = dataSource;
		notifyDataSetChanged();
	}

	/**
	 * Lets a caller highlight a row without a tap. No ClickTypeTrader call is made.
	 */
	public void changeData(int iPosSelect) {
		this.iPosSelect = iPosSelect;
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
		// Defaults are applied first on every bind, since a recycled row may still show the
		// selected colours.
		holder.itemView.setBackground(baseFragment.getActivity().getResources().getDrawable(R.drawable.radius_login));
		holder.txtOrderTime.setTextColor(baseFragment.getResources().getColor(R.color.grey));

		if (iPosSelect == position) {
			holder.txtOrderTime.setTextColor(baseFragment.getResources().getColor(R.color.white));
			holder.itemView.setBackground(baseFragment.getActivity().getResources().getDrawable(R.drawable.bg_green_light));
		}

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iPosSelect = position;
				// Rebinding all rows clears the highlight from the row selected before.
				notifyDataSetChanged();
				// Taps are reported through clickTypeTrader, using the item at the bound position
				// in dataSource.
				if (clickTypeTrader != null) {
					clickTypeTrader.OnClickTypeTrader(dataSource.get(position), position);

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

		public void bindView(TradersItem tradersItem) {
			// Prefixing an empty string turns the name into text for setText.
			txtOrderTime.setText("" + tradersItem.getName());
		}
	}

}
