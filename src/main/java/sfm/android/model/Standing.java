package sfm.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one table row; each count defaults to 0 when its key is missing from the JSON,
 * and team stays null.
 */
public class Standing {
    @SerializedName("team")
    @Expose
    private String team;
    @SerializedName("defeats")
    @Expose
    private int defeats;
    @SerializedName("draws")
    @Expose
    private int draws;
    @SerializedName("goalsAgainst")
    @Expose
    private int goalsAgainst;
    /**
     * The JSON key is "goalsPros" exactly as written; renaming the field keeps working only while
     * this annotation keeps the key.
     */
    @SerializedName("goalsPros")
    @Expose
    private int goalsPros;
    /**
     * Taken from the JSON as given; it is not computed from wins, draws or defeats here.
     */
    @SerializedName("score")
    @Expose
    private int score;
    @SerializedName("wins")
    @Expose
    private int wins;


    /**
     * @return The defeats
     */
    public int getDefeats() {
        return defeats;
    }

    /**
     * @param defeats The defeats
     */
    public void setDefeats(int defeats) {
        this.defeats = defeats;
    }

    /**
     * @return The draws
     */
    public int getDraws() {
        return draws;
    }

    /**
     * @param draws The draws
     */
    public void setDraws(int draws) {
        this.draws = draws;
    }

    /**
     * @return The goalsAgainst
     */
    public int getGoalsAgainst() {
        return goalsAgainst;
    }

    /**
     * @param goalsAgainst The goalsAgainst
     */
    public void setGoalsAgainst(int goalsAgainst) {
        this.goalsAgainst = goalsAgainst;
    }

    /**
     * @return The goalsPros
     */
    public int getGoalsPros() {
        return goalsPros;
    }

    /**
     * @param goalsPros The goalsPros
     */
    public void setGoalsPros(int goalsPros) {
        this.goalsPros = goalsPros;
    }

    /**
     * @return The score
     */
    public int getScore() {
        return score;
    }

    /**
     * @param score The score
     */
    public void setScore(int score) {
        this.score = score;
    }

    /**
     * @return The team
     */
    public String getTeam() {
        return team;
    }

    /**
     * @param team The team
     */
    public void setTeam(String team) {
        this.team = team;
    }

    /**
     * @return The wins
     */
    public int getWins() {
        return wins;
    }

    /**
     * @param wins The wins
     */
    public void setWins(int wins) {
        this.wins = wins;
    }

}
