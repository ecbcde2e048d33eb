/*
 * Shows search results in a RecyclerView with divider and sticky-header decorations, backed by its
 * own EntryAdapter and NoteDatabase loader. search() hides the no-results view, resets paging,
 * scrolls to the top and stores the trimmed query. It then loads either all entries or the
 * matches. The paging listener reuses the stored query for later pages. When "item_change" is 1, 2
 * or 3, onResume() rebuilds the headers, runs the stored query again and restores the position
 * saved in onPause(). search() uses noResultsView, loader and resultsView without null checks, so
 * it needs onActivityCreated() to have run first.
 */
package com.midevik.notepad.activity.searchdairy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.midevik.notepad.R;
import com.midevik.notepad.adapter.EntryAdapter;
import com.midevik.notepad.data.NoteDatabase;
import com.midevik.notepad.decoration.DividerDecoration;
import com.midevik.notepad.decoration.StickyHeaderDecoration;
import com.midevik.notepad.util.PDApplication;

public class SearchDairyFragment extends Fragment {

    private static final String TAG = SearchDairyFragment.class.getSimpleName();

    private RecyclerView resultsView;
    private NoteDatabase loader;
    /**
     * Public because the host activity reads and clears its pendingRefresh flag.
     */
    public EntryAdapter adapter;
    private boolean canLoadMore;
    private int visibleCount;
    private int firstVisiblePosition;
    private int totalItemCount;
    /**
     * Holds the trimmed text of the last search, and "" when every entry is listed.
     */
    private String query;
    private TextView noResultsView;

    private StickyHeaderDecoration headerDecoration;
    private int savedScrollPosition;

    // ---------------------------------------------------------------------------------------------
    // Overrides

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                  Bundle savedInstanceState) {

        canLoadMore = true;

        return inflater.inflate(R.layout.fragment_search_dairy, container, false);
    }


    // ---------------------------------------------------------------------------------------------
    // Methods

    public void showNoResults() {
        if (null != noResultsView) {
            noResultsView.setVisibility(View.VISIBLE);
        }
    }

    public void hideNoResults() {
        if (null != noResultsView) {
            noResultsView.setVisibility(View.GONE);
        }
    }

    public void showDeleteSnackbar() {

        // The undo action restores the last deleted entry through this fragment's loader.
        Snackbar snackbar = Snackbar.
                make(getView().findViewById(R.id.cl_dairy), getString(R.string.message_entry_deleted), Snackbar.LENGTH_LONG).setAction(getString(R.string.action_undo),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loader.restoreDeletedEntry();
                            }
                        }).setActionTextColor(PDApplication.getColorCompat(R.color.dark_theme_accent_color));

        snackbar.show();
    }


    public void search(String query) {

        // The host's onListEmpty() makes this view visible again if the new search finds nothing.
        noResultsView.setVisibility(View.GONE);
        // Remove trailing and leading spaces
        String trimmedQuery = query.trim();

        // Paging is reset before loading so that results start from the first page instead of
        // being appended.
        loader.resetPaging();

        resultsView.scrollToPosition(0);
        // The trimmed query is stored so the paging listener and onResume() keep loading the same search.
        this.query = trimmedQuery;
        // For example, "  dog " is trimmed to "dog" and searched. "   " trims to "" and lists
        // every entry in descending order with filter 0, as at startup.
        if (trimmedQuery.equals("")) {
            loader.loadEntries("DESC", 0);
        } else {
            loader.searchEntries(trimmedQuery, "DESC");
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts as "" so the paging listener and onResume() never compare or search with null.
        query = "";
        resultsView = getView().findViewById(R.id.rv_search_results);
        noResultsView = getView().findViewById(R.id.tv_no_results);

        DividerDecoration dec = new DividerDecoration.Builder(getActivity())
                .setWidth(R.dimen.default_divider_height)
                .setInset(R.dimen.default_divider_padding)
                .setColorRes(R.color.default_header_color).build();

        // setup recycler view
        resultsView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        resultsView.setLayoutManager(layoutManager);
        resultsView.addItemDecoration(dec);

        // setup entry adapter
        adapter = new EntryAdapter(getActivity());
        headerDecoration = new StickyHeaderDecoration(adapter);
        loader = new NoteDatabase(getActivity(), adapter);

        // load entries
        loader.loadEntries("DESC", 0);
        resultsView.setAdapter(adapter);
        resultsView.addItemDecoration(headerDecoration);

        // setup paging
        resultsView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only downward scrolls are checked, so scrolling up never loads another page.
                if (dy > 0) {
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    totalItemCount = layoutManager.getItemCount();
                    visibleCount = layoutManager.getChildCount();

                    if (canLoadMore) {
                        // For example, first 12 plus 6 visible gives 18, which is at least 19 - 1,
                        // so the next page of the same query or full list loads.
                        if ((firstVisiblePosition + visibleCount) >= totalItemCount - 1) {
                            if (query.equals("")) {
                                loader.loadEntries("DESC", 0);
                            } else {
                                loader.searchEntries(query, "DESC");
                            }
                        }
                    } else {
                        if (visibleCount >= firstVisiblePosition + totalItemCount) {
                            canLoadMore = true;
                        }
                    }

                }

            }

        });

        // link loader and adapter
        adapter.setStore(loader);

    }

    @Override
    public void onResume() {
        super.onResume();

        int itemChange = PDApplication.getInt("item_change", -1);
        // The flag is not reset here, so DairyFragment still sees it when it resumes.
        if (1 == itemChange || 2 == itemChange || 3 == itemChange) {
            // remove all existing headers
            resultsView.removeItemDecoration(headerDecoration);
            headerDecoration = new StickyHeaderDecoration(adapter);
            resultsView.addItemDecoration(headerDecoration);

            // search() scrolls to 0, so the saved position must be applied after it.
            search(query);

            // restore list scroll position
            resultsView.scrollToPosition(savedScrollPosition);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        LinearLayoutManager lm = (LinearLayoutManager) resultsView.getLayoutManager();
        // Saved here so onResume() can pass it back after the search is re-run.
        savedScrollPosition = lm.findFirstCompletelyVisibleItemPosition();
    }
}
