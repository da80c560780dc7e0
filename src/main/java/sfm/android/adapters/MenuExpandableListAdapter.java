/*
 * Serves a list of SMenu groups as rows in an animated expandable list. Each group row shows a
 * title, a background chosen by favorite state, an expansion arrow and an icon. The arrow's
 * Integer position tag sends taps through the shared listener to the subclass's OnIndicatorClick.
 * Icons come from a bitmap cached on the SMenu, or are fetched by URL through MyApp.loadUrlBitmap
 * and stored back on the item. Because the callbacks cast the context to Activity, an Activity
 * must be passed to the constructor. Children are the group's subs, shown as plain text rows.
 */
package sfm.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import sfm.android.MyApp;
import sfm.android.R;
import sfm.android.model.SMenu;
import sfm.android.widgets.AnimatedExpandableListView;

/**
 * Custom expandable list supporting animating the indicators.
 * The parent group items act as backbone for favorite and category menu items.
 * Sub items are the child entries of each group.
 */
public abstract class MenuExpandableListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    /**
     * One instance is shared by every group row. The tapped view must carry its group position as
     * an Integer tag, which getGroupView sets, or the unboxing cast fails.
     */
    final View.OnClickListener indicatorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int groupPosition = (Integer) v.getTag();
            OnIndicatorClick(groupPosition);
        }
    };
    private Context context;
    /**
     * Group positions index straight into this list. It is kept by reference, so changes to it
     * show on the next bind.
     */
    private List<SMenu> menu;

    public MenuExpandableListAdapter(Context context, List<SMenu> menu) {
        this.context = context;
        this.menu = menu;
    }

    /**
     * Receives the group position read from the tapped expansion button. The subclass decides what
     * a tap does.
     */
    public abstract void OnIndicatorClick(int groupPosition);

    public abstract void OnTextClick();

    // Rotates an image 180 degrees. Used for animating
    // the up and down arrows. This animates the image
    // quite harshly.
    private void rotateView(final ImageView imageView, final boolean down) {
        if (down)
            imageView.setImageResource(R.mipmap.menu_down_arrow);
        else
            imageView.setImageResource(R.mipmap.menu_up_arrow);
        // The pivot values 15, 15 are absolute pixel offsets inside the image. A repeat count of 1
        // plays the 180 degree turn twice, about 800 ms in all. fillAfter holds the last frame
        // until the listener clears the animation.
        RotateAnimation anim = new RotateAnimation(0, 180, 15, 15);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(1);
        anim.setDuration(400);
        anim.setFillAfter(true);


        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation is dropped before the image is swapped. The end state then shows
                // the opposite arrow unrotated: for example, down starts on the down arrow and
                // ends on the up arrow.
                imageView.setAnimation(null);
                if (down)
                    imageView.setImageResource(R.mipmap.menu_up_arrow);
                else
                    imageView.setImageResource(R.mipmap.menu_down_arrow);
            }
        });
        imageView.startAnimation(anim);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Callers should only ask for children within the count that getRealChildrenCount reports
        // for the group.
        return this.menu.get(groupPosition).getSubs().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only unique within a group, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        SMenu item = this.menu.get(groupPosition);
        // The flag is a String matched exactly against "true". A null flag or any other text, such
        // as "TRUE", gives zero children even when subs exist.
        if (item.getHasSubs() != null && item.getHasSubs().equals("true"))
            return this.menu.get(groupPosition).getSubs().size();
        else
            return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.menu.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.menu.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        SMenu menuItem = this.menu.get(groupPosition);
        // The title is the SMenu's toString text.
        String headerTitle = getGroup(groupPosition).toString();
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the layout's root params are not resolved against
            // the list.
            convertView = inflater.inflate(R.layout.nav_menu_group_item, null);
        }

        // The row's tag carries the SMenu item, while the icon and expansion button carry the
        // Integer group position.
        convertView.setTag(menuItem);
        final ImageView expansionButton = convertView.findViewById(R.id.menu_expansion_button);
        final ImageView iconView = convertView.findViewById(R.id.menu_icon);
        // The onFailure callback compares against this tag to see whether the recycled row now
        // shows another group.
        iconView.setTag(groupPosition);
        ViewGroup wholeView = convertView.findViewById(R.id.menu_item_whole);

        // text
        TextView lblListHeader = convertView
                .findViewById(R.id.menu_item_text);
        lblListHeader.setText(headerTitle);

        // background
        if (menuItem.isFavorite())
            wholeView.setBackgroundColor(ContextCompat.getColor(context, R.color.menuFavoritesBackground));
        else
            wholeView.setBackgroundColor(ContextCompat.getColor(context, R.color.navMenuCategoriesBackground));

        expansionButton.setOnClickListener(indicatorClickListener);
        // This tag does two jobs. The click listener reads it as the position, and the icon load
        // callback reads it to find which group the row currently shows.
        expansionButton.setTag(groupPosition);
        // INVISIBLE rather than GONE keeps the arrow's space, so titles stay aligned.
        if (getChildrenCount(groupPosition) > 0)
            expansionButton.setVisibility(View.VISIBLE);
        else
            expansionButton.setVisibility(View.INVISIBLE);

        if (isExpanded) {
            expansionButton.setImageResource(R.mipmap.menu_up_arrow);
        } else if (!isExpanded) {
            expansionButton.setImageResource(R.mipmap.menu_down_arrow);
        }


        // app icon
        if (menuItem.isFavorite()) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.mipmap.star_on);
            expansionButton.setImageResource(R.mipmap.x);
            expansionButton.setVisibility(View.VISIBLE);
            menuItem.setIconBitmap(null);
        }
        else {
            // A cached bitmap lets a rebound row skip a second download.
            Bitmap iconBitmap = menuItem.getIconBitmap();
            if (iconBitmap != null) {
                iconView.setImageBitmap(iconBitmap);
                iconView.setVisibility(View.VISIBLE);
            } else if (menuItem.getIcon() != null && menuItem.getIcon().length() >= 1) {
                // otherwise reset it and clear current bitmap and get it from url
                iconView.setImageDrawable(null); // clear current image
                // The URL is captured so the load result is only kept if the item still points at
                // the same icon.
                final String icon = menuItem.getIcon();
                if (icon != null) {
                    // The listener is not assumed to run on the UI thread, so every view change is
                    // posted through runOnUiThread.
                    MyApp.loadUrlBitmap(menuItem.getIcon(), new MyApp.OnLoadListener() {

                        @Override
                        public void onFailure() {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // only while the row still shows this group
                                    if (Integer.valueOf(groupPosition).equals(iconView.getTag()))
                                        iconView.setVisibility(View.INVISIBLE);
                                }
                            });
                        }

                        @Override
                        public void onLoad(Object result) {
                            // The group is looked up again when the callback runs, so it reflects
                            // the list as it is then.
                            SMenu loadedItem = (SMenu) (getGroup(groupPosition));
                            if (loadedItem == null)
                                return;
                            // For example, if the item's icon changes from URL A to URL B while A
                            // is loading, A's bitmap is not cached.
                            if (loadedItem.getIcon() != null && loadedItem.getIcon().equals(icon))
                                loadedItem.setIconBitmap((Bitmap) result);
                            if (iconView != null && loadedItem != null && loadedItem.getIconBitmap() != null) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // This handles a recycled row. Say this row was requested
                                        // for group 3 but is now bound to group 7: the tag reads
                                        // 7, so the row gets group 7's star or its cached bitmap
                                        // (which may be null) instead of group 3's icon.
                                        if (expansionButton.getTag() != null) {
                                            int newIndex = ((Integer) (expansionButton.getTag()));
                                            // IF IS CORRECT VIEW
                                            if (newIndex == groupPosition) {
                                                iconView.setImageBitmap(loadedItem.getIconBitmap());
                                            } else {
                                                // IS incorrect VIEW, change to current view, can be null
                                                if (expansionButton.getTag() != null) {
                                                    SMenu newItem = ((SMenu) getGroup((int) expansionButton.getTag()));
                                                    if (newItem.isFavorite())
                                                        iconView.setImageResource(R.mipmap.star_on);
                                                    else
                                                        iconView.setImageBitmap(newItem.getIconBitmap());
                                                } else {
                                                    iconView.setImageBitmap(null);
                                                }
                                            }
                                        } else {
                                            // view carries no position tag, show the loaded icon
                                            iconView.setImageBitmap(loadedItem.getIconBitmap());
                                        }
                                        // The icon is made visible in every branch, even when a
                                        // null bitmap was just set.
                                        iconView.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }
                    });
                }
            } else { // no icon, neither null
                // Resource id 0 clears the image.
                iconView.setImageResource(0);
                iconView.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable across data changes.
        return false;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
        // The child text is the sub item's toString text.
        final String childText = getChild(groupPosition, childPosition).toString();

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.nav_menu_simple_item, null);
        }

        // The row's tag carries the sub item itself.
        convertView.setTag(getChild(groupPosition, childPosition));
        TextView txtListChild = convertView
                .findViewById(R.id.lblListItem);
        txtListChild.setText(childText);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
