/*
 * Lists language names as text rows, colouring the row at posSelect orange and the rest white.
 * Taps are forwarded to the ClickNews listener's OnClickLanguage with the row position. The
 * adapter never changes the selection itself: the owner decides, then calls setPosSelect, which
 * redraws all rows. setData replaces the list, while addData appends to whatever list is currently
 * held.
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
import altarix.com.cosmo.base.BaseActivity;
import altarix.com.cosmo.home.interfaces.ClickNews;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {
    private List<String> data = new ArrayList<>();
    private BaseActivity baseFragment;
    private ClickNews clickNews;
    /**
     * -1 matches no row, so every row stays white until setPosSelect is called.
     */
    private int posSelect = -1;
    public LanguageAdapter(BaseActivity baseFragment){
        this.baseFragment = baseFragment;
    }
    public void setData(List<String> newsList){
        data = newsList;
        notifyDataSetChanged();
    }
    /**
     * Appends to the list currently held; after setData that is the caller's own list object,
     * which must accept addAll.
     */
    public void addData(List<String> orders){
        data.addAll(orders);
        notifyDataSetChanged();
    }
    public void setClickNews(ClickNews clickNews){
        this.clickNews = clickNews;
    }

    public void setPosSelect(int posSelect) {
        this.posSelect = posSelect;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(baseFragment).inflate(R.layout.languages_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        viewHolder.txtLanguage.setText(data.get(position));
        // White is applied on every bind so a recycled holder that was orange is reset. Only the
        // posSelect row is then turned orange.
        viewHolder.txtLanguage.setTextColor(baseFragment.getResources().getColor(R.color.white));
        if (posSelect == position){
            viewHolder.txtLanguage.setTextColor(baseFragment.getResources().getColor(R.color.orange));
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickNews!=null){
                    clickNews.OnClickLanguage(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView txtLanguage;

        public ViewHolder(View itemView) {
            super(itemView);
            txtLanguage = itemView.findViewById(R.id.txtLanguage);
        }
    }
}
