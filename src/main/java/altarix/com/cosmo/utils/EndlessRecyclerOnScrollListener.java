package altarix.com.cosmo.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore with the next page number when the list nears its end, or its top when reverse
 * scrolling is set.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    public static String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();

    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    int firstVisibleItem, visibleItemCount, totalItemCount, lastVisibleItem;
    private int currentPage = 1;
    private boolean reverseScroll; // Detect when it need load previous page
    private LinearLayoutManager mLinearLayoutManager;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager, int pager) {
        this.mLinearLayoutManager = linearLayoutManager;
        this.currentPage = pager;
    }

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager, boolean isReverseScroll) {
        this.mLinearLayoutManager = linearLayoutManager;
        this.reverseScroll = isReverseScroll;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mLinearLayoutManager.getItemCount();
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();

        // A load counts as finished only once the item count grows; a page that adds no items
        // keeps loading true and blocks further requests.
        if(loading && (totalItemCount > previousTotal)) // End of loading data
        {
            loading = false;
            previousTotal = totalItemCount;
        }
        if(!reverseScroll) // Reach to the end of list - > loading next page
        {
            int visibleThreshold = 5; // The minimum amount of items to have below your current scroll position before loading more.
            // Example: with 20 items, the next page is requested once position 15 is the last
            // visible one; an empty list never triggers.
            if(!loading && (totalItemCount <= (lastVisibleItem + visibleThreshold)) && totalItemCount != 0) {
                currentPage++;

                onLoadMore(currentPage); // callback

                loading = true;
            }
        } else // Scrolling up near the top of the list -> loading next page
        {
            // dy is negative only while scrolling upward.
            if(!loading && (firstVisibleItem <= visibleItemCount/2) && dy < 0) {
                currentPage++;

                onLoadMore(currentPage); // callback

                loading = true;
            }
        }
    }

    //該抽象方法提供給客戶實作
    public abstract void onLoadMore(int pager);

    /**
     * The page goes back to 1 even if the constructor set another start page.
     */
    public void resetCurrentPage(){
        currentPage = 1;
        previousTotal = 0;
    }
}
