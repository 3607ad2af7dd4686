/*
 * Shows News items as rows with a title, a description and a thumbnail. An item without media gets
 * the no_image drawable directly. Otherwise Picasso loads the medium image URL into the row and
 * shows no_image until the image arrives. Tapping a row passes its position and News object to the
 * ClickNews listener, if one is set. setData replaces the list and addData appends to it, and each
 * is followed by a full refresh.
 */
package altarix.com.cosmo.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import altarix.com.cosmo.R;
import altarix.com.cosmo.base.BaseFragment;
import altarix.com.cosmo.home.interfaces.ClickNews;
import altarix.com.cosmo.model.News;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {
    private List<News> newsList = new ArrayList<>();
    private BaseFragment baseFragment;
    private ClickNews clickNews;
    /**
     * Context used for Picasso loads. Row inflation instead uses the fragment's context.
     */
    private Context context;
    public NewsAdapter(Context context,BaseFragment baseFragment){
        this.context = context;
        this.baseFragment = baseFragment;
    }
    public void setData(List<News> newsList){
        this.newsList = newsList;
        notifyDataSetChanged();
    }
    /**
     * Appends to the currently held list, so items added later follow earlier ones. After setData,
     * this is the caller's list object.
     */
    public void addData(List<News> orders){
        newsList.addAll(orders);
        notifyDataSetChanged();
    }
    public void setClickNews(ClickNews clickNews){
        this.clickNews = clickNews;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(baseFragment.getContext()).inflate(R.layout.item_news, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // Held in a final local so the click listener below reports the same News object that was
        // bound to this row.
        final News news = newsList.get(position);
        viewHolder.txtDes.setText(news.getDescription());
        viewHolder.txtName.setText(news.getTitle());
        // Setting the drawable directly in the null case also replaces any image left in a
        // recycled holder.
        if(news.getMedia() == null){
            viewHolder.ivAvatar.setImageDrawable(ContextCompat.getDrawable(viewHolder.ivAvatar.getContext(),R.drawable.no_image));
        }
        else {
            Picasso.with(context)
                    .load(news.getMedia().getImage().getMedium())
                    .placeholder(R.drawable.no_image).into(viewHolder.ivAvatar);
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickNews!=null){
                    clickNews.OnClickNews(position,news);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView txtName,txtDes;
        ImageView ivAvatar;
        public ViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            txtDes = itemView.findViewById(R.id.txtDes);

            ivAvatar = itemView.findViewById(R.id.ivAvatar);
        }
    }
}
