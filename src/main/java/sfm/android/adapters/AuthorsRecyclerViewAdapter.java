/*
 * Lists all given authors with name, alternating background and a small image, and reports a tap
 * as onAuthorListClick with that author. Image loading follows the home authors list: a bitmap
 * cached on the model is reused, otherwise it is fetched through MyApp.loadUrlBitmap and applied
 * only if the row still shows the same name.
 */
package sfm.android.adapters;

import android.app.Activity;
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
import sfm.android.model.Author;
import sfm.android.model.SMenu;

public class AuthorsRecyclerViewAdapter extends RecyclerView.Adapter<AuthorsRecyclerViewAdapter.ViewHolder> {

    private final List<Author> values;
    private final FragmentInteractionListener mListener;

    public AuthorsRecyclerViewAdapter(List<Author> items, FragmentInteractionListener listener) {
        // Unlike the home authors list, no cap is applied: every item gets a row.
        values = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.authors_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Author is assigned to SMenu here, so it is an SMenu subtype; the name, the image fields
        // and the click argument all come through that type.
        final SMenu author = values.get(position);
        holder.nameView.setText(author.getName());
        holder.mView.setBackgroundResource(position % 2 == 0 ? R.color.authors1Background : R.color.authors2Background);

        // Reset before loading so a recycled row does not keep the prior author's image.
        holder.imageView.setVisibility(View.INVISIBLE);
        if (author.getEmblemBitmap() != null) {
            holder.imageView.setImageBitmap(author.getEmblemBitmap());
            holder.imageView.setVisibility(View.VISIBLE);
        } else if (author.getImageSmall() != null && author.getImageSmall().length() > 1) {
            // Only a URL longer than one character is fetched; shorter ones leave the image
            // hidden.
            MyApp.loadUrlBitmap(author.getImageSmall(), new MyApp.OnLoadListener() {
                @Override
                public void onLoad(final Object bitmap) {
                    author.setEmblemBitmap((Bitmap) bitmap);
                    // Compares against the name now in the row, so a holder rebound during the
                    // load keeps its new content, while the bitmap is still cached on this author.
                    // The update runs on the UI thread through the row's context, which must be an
                    // Activity.
                    if (author.getName().equals(holder.nameView.getText())) {
                        ((Activity) holder.mView.getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.imageView.setImageBitmap((Bitmap) bitmap);
                                holder.imageView.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                }

                // Failure leaves the image hidden and uncached, so the next bind retries.
                @Override
                public void onFailure() {

                }
            });
        }


        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onAuthorListClick(author);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView nameView;
        public final ImageView imageView;

        public ViewHolder(View v) {
            super(v);
            mView = v;
            imageView = mView.findViewById(R.id.img);
            nameView = mView.findViewById(R.id.name);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + nameView.getText() + "'";
        }
    }
}
