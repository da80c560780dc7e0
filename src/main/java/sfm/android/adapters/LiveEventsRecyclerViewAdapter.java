/*
 * Lists live events with title and creation date, and turns a tapped event into an Article that
 * the listener opens like any other. The Article is built on the spot from the event's iframe and
 * title with a fixed id, so no request is made for it.
 */
package sfm.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import sfm.android.R;
import sfm.android.fragments.FragmentInteractionListener;
import sfm.android.model.Article;
import sfm.android.model.LiveEvent;

public class LiveEventsRecyclerViewAdapter extends RecyclerView.Adapter<LiveEventsRecyclerViewAdapter.ViewHolder> {

    private final List<LiveEvent> values;
    private final FragmentInteractionListener mListener;
    Context context;

    public LiveEventsRecyclerViewAdapter(List<LiveEvent> values, FragmentInteractionListener mListener) {
        this.values = values;
        this.mListener = mListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context is stored in the field each time a holder is created.
        context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.live_evens_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final LiveEvent event = values.get(position);
        holder.titleView.setText(event.getTitle());
        // The date string is shown exactly as the event holds it, with no formatting.
        holder.dateView.setText(event.getDateCreated());
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No Article is built when there is no listener.
                if (null != mListener) {
                    Article eventArticle = new Article();
                    // The event's iframe markup becomes the article content, and the id is fixed
                    // at 999999 for every event; the bitmap is left null so no image is attached.
                    eventArticle.setContent(event.getIframe());
                    eventArticle.setTitle(event.getTitle());
                    eventArticle.setArticleId(999999);
                    eventArticle.setBitmap(null);
                    mListener.onArticleClick(eventArticle);
                }
            }
        });
    }

    /**
     * values is used as given, and its size is the row count.
     */
    @Override
    public int getItemCount() {
        return values.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView titleView;
        public final TextView dateView;

        public ViewHolder(View v) {
            super(v);
            mView = v;
            titleView = mView.findViewById(R.id.live_events_title);
            dateView = mView.findViewById(R.id.live_events_date);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }
}
