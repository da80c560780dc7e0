/*
 * Feeds a RecyclerView with Article rows, each drawn by an ArticleModule of one module type, and
 * reports taps to a FragmentInteractionListener. Its owner replaces the list through updateItems
 * and the listener through updateListener. While the owning page is shown, onHiddenChanged(false)
 * starts a pulse that redraws all rows every 60 seconds, and onHiddenChanged(true) stops it.
 */
package sfm.android.adapters;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import sfm.android.fragments.FragmentInteractionListener;
import sfm.android.model.Article;
import sfm.android.util.Util;
import sfm.android.widgets.ArticleModule;

public class ArticleListRecyclerViewAdapter extends RecyclerView.Adapter<ArticleListRecyclerViewAdapter.ViewHolder> {
    /* RecyclerView within ViewPager */

    private List<Article> items;
    private FragmentInteractionListener mListener;
    /**
     * The LIST default is replaced by whatever the constructor receives.
     */
    ArticleModule.ARTICLE_MODULE_TYPE moduleType = ArticleModule.ARTICLE_MODULE_TYPE.LIST;
    Handler handler;


    public ArticleListRecyclerViewAdapter(ArticleModule.ARTICLE_MODULE_TYPE moduleType, List<Article> items, FragmentInteractionListener mListener) {
        // A null list becomes an empty one, so getItemCount and onBindViewHolder never see null.
        this.items = items != null ? items : new ArrayList<Article>();
        this.mListener = mListener;
        this.moduleType = moduleType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Hiding removes the pending pulse and clears handler; the cleared field also stops a pulse
     * that is already running from posting itself again.
     */
    public void onHiddenChanged(boolean hidden) {
        Util.log("Hidden changed to " + (hidden ? "true" : "false") + " for " + toString());
        if (hidden) {
            if (handler != null) {
                handler.removeCallbacks(pulseTask);
                handler = null;
            }
        } else {
            handler = new Handler();
            handler.postDelayed(pulseTask, 60000);
        }
    }

    public void updateItems(List<Article> items) {
        this.items = items != null ? items : new ArrayList<Article>();
        notifyDataSetChanged();
    }

    public void updateListener(FragmentInteractionListener listener) {
        this.mListener = listener;
    }

    /**
     * Rebinds every row and re-posts itself 60000 ms later while handler is set, giving one
     * refresh per minute.
     */
    Runnable pulseTask = new Runnable() {
        @Override
        public void run() {
            Util.log("Update pulse in " + toString());
            notifyDataSetChanged();
            if (handler != null) {
                handler.postDelayed(this, 60000);
            }
        }
    };

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Stores the bound article on the holder; the click listener reads holder.mItem at tap
        // time, so a recycled holder reports its current article.
        holder.mItem = items.get(position);
        ((ArticleModule) holder.mView).loadWithData(holder.mItem);
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onArticleClick(holder.mItem);
                }
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are built in code, one new ArticleModule per holder, so viewType is ignored.
        ArticleModule v = new ArticleModule(parent.getContext(), moduleType);
        return new ViewHolder(v);
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        // Stops any running animation when a row scrolls off, so it does not carry on while
        // detached.
        holder.mView.clearAnimation();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public Article mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mItem.getTitle() + "'";
        }
    }


}
