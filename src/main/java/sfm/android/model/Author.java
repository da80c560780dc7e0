package sfm.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for an author: a menu item (name, image, articles link) with the title of the
 * author's latest article and that article itself.
 */
public class Author extends SMenu {

    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("article")
    @Expose
    private Article article;

    public String getTitle() {
        return title;
    }

    public Article getArticle() {
        return article;
    }
}
