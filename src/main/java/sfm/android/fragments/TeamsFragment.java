/*
 * Shows the bound menu item's sub-entries as a five-column grid of teams; the data comes straight
 * from item.getSubs() with no network call. getInstance rebinds one shared instance. onAttach
 * requires the host to implement FragmentInteractionListener; that listener goes to the adapter in
 * onCreateView and is cleared in onDetach.
 */
package sfm.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import sfm.android.R;
import sfm.android.adapters.TeamsRecyclerViewAdapter;
import sfm.android.model.SMenu;

public class TeamsFragment extends BaseFragment {

    private SMenu item;
    private RecyclerView mainView;
    private static TeamsFragment instance;

    public static TeamsFragment getInstance(SMenu item) {
        if (instance == null) {
            instance = new TeamsFragment();
        }
        instance.item = item;
        instance.setTitle(item);
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Activities containing this fragment must implement its callbacks.
        if (!(context instanceof FragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement FragmentInteractionListener");
        } else {
            listener = (FragmentInteractionListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An item passed in the arguments takes precedence over the one set by getInstance.
        if (getArguments() != null) {
            item = getArguments().getParcelable("item");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teams, container, false);

        mainView = view.findViewById(R.id.list);
        // Five columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(context,5);
        layoutManager.setAutoMeasureEnabled(true);

        mainView.setLayoutManager(layoutManager);
        mainView.setNestedScrollingEnabled(false);
        mainView.setHasFixedSize(false);
        // With no bound item no adapter is set and the grid stays empty.
        if (item != null) {
            mainView.setAdapter(new TeamsRecyclerViewAdapter(item.getSubs(), listener));
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Left empty because the grid is built from the item's sub-entries, not fetched.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public boolean isRefreshEnabled() {
        return false;
    }

}
