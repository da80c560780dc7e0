/*
 * Callbacks that the hosting activity implements so the fragments can report clicks, finished
 * loads and radio actions; BaseFragment.attachListener refuses any host that lacks it.
 */
package sfm.android.fragments;

import android.graphics.Bitmap;
import android.widget.ImageView;

import sfm.android.model.Article;
import sfm.android.model.Newspaper;
import sfm.android.model.SMenu;
import sfm.android.model.ScheduleItem;
import sfm.android.model.WebTvItem;

public interface FragmentInteractionListener {

  void onAuthorListClick(final SMenu item);

  void onArticleListClick(final SMenu item);

  void onArticleClick(final Article item);

  void onImageClick(Bitmap bitmap, ImageView imageView);

  void onNewspaperClick(Newspaper item, ImageView imageView);

  /**
   * Reached through BaseFragment.onContentRefreshed once a load finishes, including failed loads.
   */
  void onContentRefreshed();

  boolean onAlertClick(ScheduleItem item, boolean isAlarmOn);

  void toggleRadio();

  void playRadio();



  void onWebTvClick(WebTvItem item);

  void onWebImageClick(String url);

  void setRadioUrl(String streamUrl);
}
