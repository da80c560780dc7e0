/*
 * Declares the Retrofit calls the app makes to its content server; each method returns a Call that
 * the caller must execute or enqueue, and the JSON body is mapped onto the model types. Most calls
 * use a fixed relative path with query parameters, while the last group takes a full or relative
 * URL at call time, so one method can serve many feeds of the same shape.
 */
package sfm.android;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;
import retrofit2.http.Url;

import sfm.android.model.AdUnits;
import sfm.android.model.Article;
import sfm.android.model.Author;
import sfm.android.model.ContactDetailsItem;
import sfm.android.model.ContactFormResponse;
import sfm.android.model.LiveEvent;
import sfm.android.model.MainPageArrayItem;
import sfm.android.model.NewsPapersArrayItem;
import sfm.android.model.RadioInfo;
import sfm.android.model.SMenu;
import sfm.android.model.ScheduleItem;
import sfm.android.model.StandingsCategory;
import sfm.android.model.TermsItem;
import sfm.android.model.WebTvItem;

/**
 * Retrofit interface, a set of retrofit endpoints
 */
public interface SportFmEndpointInterface {

    /**
     * count is sent as the count query parameter, so getHomePage(5) requests home/ with count=5.
     */
    @GET("home/")
    Call<List<MainPageArrayItem>> getHomePage(@Query("count") int count);

    @GET("more_articles/")
    Call<List<Article>> getMoreArticles(@Query("category") String category,
                                        @Query("articleid") int articleId);


    @GET("live_radio/")
    Call<List<RadioInfo>> getRadioInfo();

    /**
     * The day of month goes under the query key date, next to month and year, all as plain ints.
     */
    @GET("newspapers/")
    Call<List<NewsPapersArrayItem>> getNewspapers(
            @Query("date") int day,
            @Query("month") int month,
            @Query("year") int year);

    @GET("terms/")
    Call<List<TermsItem>> getTerms();

    @GET("adunits/")
    Call<AdUnits> getAdUnits();

    /**
     * The form fields travel as query parameters of a GET, so they are URL-encoded into the
     * request line rather than sent in a body.
     */
    @GET("contact_email/")
    Call<ContactFormResponse> sendContactForm(@Query("name") String userName,
                                              @Query("email") String email,
                                              @Query("comment") String comment);

    @GET("contact/")
    Call<List<ContactDetailsItem>> getContactDetails();

    @GET("menu/")
    Call<List<SMenu>> getMenu();

    @GET("authors/")
    Call<List<Author>> getAuthors();

    @GET("score/")
    Call<List<StandingsCategory>> getStandings();


    @GET("getarticle/")
    Call<Article> getArticle(@Query("id") String id);


    /* Use get with a url parameter for the remaining */

    @GET()
    Call<List<Article>> getArticleList(@Url String url);

    @GET()
    Call<List<WebTvItem>> getWebTv(@Url String url);

    /**
     * Overloads the parameterless getStandings; this one reads standings from a URL chosen by the
     * caller.
     */
    @GET()
    Call<List<StandingsCategory>> getStandings(@Url String url);

    @GET()
    Call<List<ScheduleItem>> getSchedule(@Url String url);

    @GET()
    Call<List<LiveEvent>> getLiveEvents(@Url String url);

    /**
     * The no-cache header asks any HTTP cache to revalidate with the server; the response body is
     * discarded, so only the request itself matters.
     */
    @GET()
    @Headers("Cache-Control:no-cache")
    Call<Void> refreshUrl(@Url String url);


}
