/*
 * Lists team menu entries, each with a name and an emblem image, and reports a tapped entry
 * through the listener's onArticleListClick. Emblems are loaded from their small-image URL on
 * first bind and stored on the SMenu itself, so later binds use the stored bitmap. Because row
 * views are recycled, each holder records which SMenu it shows, and the load callback checks this
 * before touching the image.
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

import sfm.android.Anim;
import sfm.android.MyApp;
import sfm.android.R;
import sfm.android.fragments.FragmentInteractionListener;
import sfm.android.model.SMenu;

public class TeamsRecyclerViewAdapter extends RecyclerView.Adapter<TeamsRecyclerViewAdapter.ViewHolder> {

    private List<SMenu> menu;
    private FragmentInteractionListener listener;
    /**
     * Captured in onCreateViewHolder and cast to Activity so load callbacks can post back to the
     * UI thread.
     */
    private Context context;

    public TeamsRecyclerViewAdapter(List<SMenu> menu, FragmentInteractionListener listener) {
        this.menu = menu;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (menu == null) {
            return 0;
        } else {
            return menu.size();
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Reassigned on every bind; the async image callback and the click listener both read it
        // to know which team the row shows now.
        holder.mItem = menu.get(position);
        ViewGroup itemView = (ViewGroup) holder.mView;

        itemView.setAnimation(Anim.getAnim(1));

        TextView titleView = itemView.findViewById(R.id.title);
        titleView.setText(holder.mItem.getName());

        // A bitmap stored by an earlier load is shown at once, with no new request.
        Bitmap bitmap = holder.mItem.getEmblemBitmap();
        final ImageView iv = holder.imageView;
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
        } else {
            // Clears the old emblem so a recycled row doesn't show another team's image while this
            // one loads.
            iv.setImageDrawable(null);
            final SMenu item = holder.mItem;
            MyApp.loadUrlBitmap(holder.mItem.getImageSmall(), new MyApp.OnLoadListener() {
                @Override
                public void onLoad(final Object o) {
                    final Bitmap b = (Bitmap) o;
                    // A null result stores nothing, so the image stays empty and the next bind of
                    // this item requests it again.
                    if (b != null) {
                        item.setEmblemBitmap(b);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // the row may show another team by now
                                if (holder.mItem == item)
                                    iv.setImageBitmap(b);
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
                if (listener != null) {
                    listener.onArticleListClick(holder.mItem);
                }
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(
                R.layout.module_teams_list, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView imageView;
        public SMenu mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            imageView = view.findViewById(R.id.img);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + mItem.getName() + "'";
        }
    }
}
