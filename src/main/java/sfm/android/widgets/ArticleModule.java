/*
 * Inflates one of three layouts chosen by the module type and fills its child views from an
 * Article. For list-style summaries with no truncated text cached yet, it waits until the summary
 * is laid out, cuts the text to the lines that fit, adds an ellipsis and stores the result on the
 * article for later binds. A missing image is fetched through MyApp.loadUrlBitmap, cached on the
 * article, and shown on the UI thread only if the view still shows the same title.
 */
package sfm.android.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sfm.android.Anim;
import sfm.android.MyApp;
import sfm.android.R;
import sfm.android.model.Article;
import sfm.android.util.Util;

public class ArticleModule extends RelativeLayout {

    public enum ARTICLE_MODULE_TYPE {
        PAGER, LIST, GRID,
    }

    private ARTICLE_MODULE_TYPE type;
    private Article article;

    ImageView image;
    TextView title;
    TextView summary;
    TextView date;
    TextView category;

    /**
     * Returns null for a null view, empty text or a view not yet laid out; otherwise returns the
     * text up to the end of line maxlines (counted from 1) followed by an ellipsis.
     */
    public static CharSequence getEllipsisText(TextView textView, int maxlines) {
        if(textView == null || TextUtils.isEmpty(textView.getText()))
            return null;

        Layout layout = textView.getLayout();

        if (layout != null) {
            try {
                int offset = layout.getLineEnd(maxlines - 1);

                // An end offset of 0 leaves nothing to keep, and one at the end cuts nothing, so
                // the full text is returned.
                if(offset == 0 || offset >= textView.getText().length())
                    return textView.getText();
                else
                    return textView.getText().subSequence(0, offset) + "\u2026";
            } catch (ArrayIndexOutOfBoundsException e) {
                // A line index the layout cannot resolve falls back to the full text.
                return textView.getText();
            }
        }

        return null;
    }

    public ArticleModule(Context context) {
        super(context);
        init(null, 0);
    }

    public ArticleModule(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ArticleModule(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * The type is stored before init so the layout choice can see it; the XML constructors leave
     * it null, which selects the list layout.
     */
    public ArticleModule(Context context, ARTICLE_MODULE_TYPE type) {
        super(context);
        this.type = type;
        init(null, 0);
    }
    public ArticleModule(Context context, Article article, ARTICLE_MODULE_TYPE type) {
        super(context);
        this.article = article;
        this.type = type;
        init(null, 0);
    }
    public ArticleModule(Context context, Article article) {
        super(context);
        this.article = article;
        init(null, 0);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // A null type and LIST share the list layout, and only PAGER and GRID override it.
        int res = R.layout.module_article_list;
        if(type != null) {
            switch(type){
                case PAGER: res = R.layout.module_article_pager; break;
                case GRID:  res = R.layout.module_article_grid;  break;
            }
        }
        // The layout is attached as this view's children, so the lookups below search it; an id
        // that a layout lacks stays null, which is why loadWithData checks each view.
        inflate(getContext(), res, this);

        image = findViewById(R.id.img);
        title = findViewById(R.id.title);
        summary = findViewById(R.id.summary);
        date = findViewById(R.id.date);
        category = findViewById(R.id.category);
        // Constructors without an article pass null here, and nothing is bound until loadWithData
        // is called again with data.
        loadWithData(article);
    }

    public void loadWithData(Article article){
        if(article==null)
            return;

        this.article = article;

        if(title!=null)
            title.setText(article.getTitle());
        if(date!=null)
            date.setText(Util.howLongAgo(article.getPublished()));

        // A cached truncated subtitle wins for every type; only list-type modules measure and
        // build one.
        if(summary!=null && article.getTruncatedSubtitle()!=null)
            summary.setText(article.getTruncatedSubtitle());
        else if(summary!=null && (type==null || type==ARTICLE_MODULE_TYPE.LIST)){
            summary.setText(this.article.getSubtitle());
            // Truncation needs the laid-out height, so it runs just before the first draw.
            summary.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {

                    Layout layout = summary.getLayout();
                    if(layout==null)
                        return true;

                    // For example, a 90px-high summary with 18px lines allows 5 lines.
                    int maxLines = summary.getHeight()/summary.getLineHeight();

                    CharSequence text = getEllipsisText(summary, maxLines);
                    // Caching on the article lets later binds skip this measuring pass.
                    ArticleModule.this.article.setTruncatedSubtitle(text);
                    summary.setText(text);

                    // Removing the listener keeps the truncation one-shot; returning false cancels
                    // this frame so the shortened text is drawn on the next pass.
                    summary.getViewTreeObserver().removeOnPreDrawListener(this);
                    return false;
                }
            });
        }
        else if(summary!=null)
            summary.setText(article.getSubtitle());

        if(category!=null)
            category.setText(article.getCategory());

        Bitmap bitmap = article.getBitmap();
        // The article at bind time is captured so the async callback caches the bitmap on that
        // article even if the view is later rebound.
        final Article currentArticle = this.article;

        final ImageView image = this.image;
        if(image == null)
            return;

        if(bitmap!=null)
            image.setImageBitmap(bitmap);
        else {
            // Clearing the old image stops a reused view from showing a stale picture while
            // loading, and lets run() detect that nothing is shown yet.
            image.setImageDrawable(null);

            MyApp.loadUrlBitmap(article.getImg(), new MyApp.OnLoadListener() {
                @Override
                public void onLoad(final Object result) {
                    currentArticle.setBitmap((Bitmap) result);
                    // Matching the title checks that the view still shows this article before
                    // touching it; the bitmap is cached either way.
                    if (currentArticle.getTitle().equals(ArticleModule.this.title.getText()))
                        ((Activity)getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The fade-in runs only when the view was empty; otherwise any
                                // pending animation is cleared.
                                if(ArticleModule.this.image.getDrawable() == null)
                                    ArticleModule.this.image.setAnimation(Anim.getAnim(1));
                                else
                                    ArticleModule.this.image.clearAnimation();
                                ArticleModule.this.image.setImageBitmap((Bitmap) result);
                            }
                        });
                }

                @Override
                public void onFailure() {
                }
            });

        }


    }

}
