/*
 * Shows a league table as RecyclerView rows, one Standing per row, with alternating background
 * colours. updateList swaps in a new list and forces a full rebind; a null list shows no rows. The
 * context used for colours is captured when the first row view is created, which RecyclerView does
 * before any bind.
 */
package sfm.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import sfm.android.R;
import sfm.android.model.Standing;

public class StandingsRecyclerViewAdapter extends RecyclerView.Adapter<StandingsRecyclerViewAdapter.ViewHolder> {

    /**
     * Held by reference as given, so later changes to the caller's list appear on the next rebind.
     */
    private List<Standing> standings;
    /**
     * Set in onCreateViewHolder and read in onBindViewHolder to resolve the row colours.
     */
    Context context;

    public StandingsRecyclerViewAdapter(List<Standing> standings) {
        this.standings = standings;
    }

    @Override
    public int getItemCount() {
        if (standings != null) {
            return standings.size();
        }
        return 0;
    }

    /**
     * Passing null clears the table, since getItemCount then reports zero.
     */
    public void updateList(List<Standing> standings) {
        this.standings = standings;
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Standing item = standings.get(position);

        // Even positions use the first colour and odd ones the second: rows 0 and 2 get
        // standings1Background, row 1 gets standings2Background.
        if (position % 2 == 0) {
            holder.view.setBackgroundColor(ContextCompat.getColor(context, R.color.standings1Background));
        } else {
            holder.view.setBackgroundColor(ContextCompat.getColor(context, R.color.standings2Background));
        }

        // A null entry still gets a row, with every cell blanked so a recycled view doesn't keep
        // the previous team's numbers.
        if (item != null) {
            // Concatenating with an empty string turns each value into text, so a null team name
            // would show as the word null.
            holder.defeatsView.setText(item.getDefeats() + "");
            holder.drawsView.setText(item.getDraws() + "");
            holder.goalsAgainstView.setText(item.getGoalsAgainst() + "");
            holder.goalsProsView.setText(item.getGoalsPros() + "");
            holder.scoreView.setText(item.getScore() + "");
            holder.teamView.setText(item.getTeam() + "");
            holder.winsView.setText(item.getWins() + "");
        } else {
            holder.defeatsView.setText("");
            holder.drawsView.setText("");
            holder.goalsAgainstView.setText("");
            holder.goalsProsView.setText("");
            holder.scoreView.setText("");
            holder.teamView.setText("");
            holder.winsView.setText("");
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.standings_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up the seven cell views once per row view, so binding only sets text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final TextView defeatsView;
        public final TextView drawsView;
        public final TextView goalsAgainstView;
        public final TextView goalsProsView;
        public final TextView scoreView;
        public final TextView teamView;
        public final TextView winsView;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            this.defeatsView = this.view.findViewById(R.id.standings_defeats);
            this.drawsView = this.view.findViewById(R.id.standings_draws);
            this.goalsAgainstView = this.view.findViewById(R.id.standings_goals_against);
            this.goalsProsView = this.view.findViewById(R.id.standings_goals_pros);
            this.scoreView = this.view.findViewById(R.id.standings_score);
            this.teamView = this.view.findViewById(R.id.standings_team);
            this.winsView = this.view.findViewById(R.id.standings_wins);
        }

        @Override
        public String toString() {
            // Adds the team cell's current text to the default description for debugging output.
            return super.toString() + " '" + teamView.getText() + "'";
        }
    }
}
