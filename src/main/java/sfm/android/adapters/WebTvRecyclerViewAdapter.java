/*
 * Lists web TV videos with date, title, description and thumbnail, using a header layout for the
 * first row and a grid layout for the rest. Thumbnails are loaded from their URL on first bind and
 * stored on each WebTvItem, so later binds show them without a new request. The holder records its
 * bound item so a late load only updates a row that still shows that video. Tapping a row passes
 * its item to the listener's onWebTvClick.
 */
package sfm.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import sfm.android.MyApp;
import sfm.android.R;
import sfm.android.fragments.FragmentInteractionListener;
import sfm.android.model.WebTvItem;
import sfm.android.widgets.ArticleModule;

public class WebTvRecyclerViewAdapter extends RecyclerView.Adapter<WebTvRecyclerViewAdapter.ViewHolder> {

    ArticleModule.ARTICLE_MODULE_TYPE moduleType = ArticleModule.ARTICLE_MODULE_TYPE.LIST;
    private List<WebTvItem> items;
    private final FragmentInteractionListener mListener;
    /**
     * Captured in onCreateViewHolder and cast to Activity to post thumbnail updates to the UI
     * thread.
     */
    private Context context;

    public WebTvRecyclerViewAdapter(List<WebTvItem> items, FragmentInteractionListener listener) {
        this.items = items;
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        // Reads the list size directly, so the list passed in must not be null.
        return items.size();
    }

    /**
     * Only swaps the list reference and sends no change notification, so shown rows keep their
     * content until RecyclerView next binds them.
     */
    public void updateItems(List<WebTvItem> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Recorded so the async thumbnail callback and the click listener know which video this
        // row currently shows.
        holder.mItem = items.get(position);

        holder.dateView.setText(items.get(position).getPublished());
        holder.titleView.setText(items.get(position).getTitle());
        holder.descriptionView.setText(items.get(position).getDescription());

        Bitmap bitmap = holder.mItem.getBitmap();
        if (bitmap != null) {
            holder.imageView.setImageBitmap(bitmap);
        } else {
            // Blanks the thumbnail so a recycled row doesn't show a previous video's image during
            // the load.
            holder.imageView.setImageDrawable(null);
            final WebTvItem item = holder.mItem;
            MyApp.loadUrlBitmap(holder.mItem.getThumbnail(), new MyApp.OnLoadListener() {
                @Override
                public void onLoad(Object o) {
                    final Bitmap b = (Bitmap) o;
                    // A null result stores nothing, so the thumbnail is requested again the next
                    // time this item is bound.
                    if (b != null) {
                        item.setBitmap(b);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // the holder may show another video by now
                                if (holder.mItem == item)
                                    holder.imageView.setImageBitmap(b);
                            }
                        });


                    }
                }

                @Override
                public void onFailure() {

                }
            });
        }

        // Set the listener on the whole item view
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onWebTvClick(holder.mItem);
                }
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view;
        // The view type comes from getItemViewType, so only position 0 gets the header layout.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.webtv_header_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.webtv_grid_item, parent, false);
        }

        return new ViewHolder(view);
    }

    @Override
    public void onViewDetachedFromWindow(final ViewHolder holder) {
        // Stops any animation left on the row as it leaves the screen, so it doesn't carry over
        // when the view is reused.
        holder.mView.clearAnimation();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gives type 0 and every later position gives type 1; both layouts are bound by
        // the same holder, so each must hold the four webtv views.
        return position == 0 ? 0 : 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView imageView;
        public final TextView dateView;
        public final TextView titleView;
        public final TextView descriptionView;
        public WebTvItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            imageView = view.findViewById(R.id.webtv_image);
            dateView = view.findViewById(R.id.webtv_date);
            titleView = view.findViewById(R.id.webtv_title);
            descriptionView = view.findViewById(R.id.webtv_description);
        }

        @Override
        public String toString() {
            // Adds the bound video's title to the default description; it reads mItem, which is
            // only set once the holder has been bound.
            return super.toString() + " '" + mItem.getTitle() + "'";
        }
    }
}
