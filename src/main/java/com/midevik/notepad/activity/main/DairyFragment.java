/*
 * Shows the diary list in a RecyclerView with sticky headers, paged loading, a floating add
 * button, an empty-state view and an undo snackbar after a delete. onCreateView() only reads the
 * sort order, and onActivityCreated() builds the views, adapter, loader and listeners, so every
 * method that touches recyclerView, loader or adapter needs that step to have run first. Other
 * screens report edits by storing 1, 2 or 3 under "item_change" in PDApplication. onResume() then
 * rebuilds the headers, reloads from the first page and scrolls back to the position onPause()
 * saved. Both onResume() and onStop() reset the flag to -1.
 */
package com.midevik.notepad.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.midevik.notepad.R;
import com.midevik.notepad.activity.addentry.ActivityAddEntry;
import com.midevik.notepad.adapter.EntryAdapter;
import com.midevik.notepad.callback.Refreshable;
import com.midevik.notepad.data.NoteDatabase;
import com.midevik.notepad.decoration.StickyHeaderDecoration;
import com.midevik.notepad.util.PDApplication;

public class DairyFragment extends Fragment {

    private static final String TAG = DairyFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private TextView addEntryView;

    private NoteDatabase loader;
    /**
     * Public so code outside the fragment can reach the list adapter. It stays null until
     * onActivityCreated().
     */
    public EntryAdapter adapter;

    /**
     * Read by the paging listener, which only requests more rows while this is true.
     */
    private boolean canLoadMore;
    /**
     * Set for each snackbar so that one delete is restored at most once.
     */
    private boolean undoTaken;
    private int visibleCount;
    private int firstVisiblePosition;
    private int totalItemCount;
    /**
     * Set when the add-entry screen is opened. Nothing in this fragment clears it.
     */
    public boolean addEntryStarted;
    private int savedScrollPosition;
    /**
     * Either "DESC" or "ASC". It is passed unchanged to every loadEntries() call.
     */
    private String sortOrder;
    /**
     * Passed to both the loader and adapter.setRemoveMode(). It starts at 0 until setSortOrder()
     * changes it.
     */
    private int starredFilter;
    private FloatingActionButton fab;
    private StickyHeaderDecoration headerDecoration;
    private boolean scrollResetPending;

    /**
     * Sets scrollResetPending so that the next onPause() keeps savedScrollPosition at 0 instead of
     * overwriting it with the current list position. The list then comes back at the top after a
     * new entry.
     */
    private void openAddEntry() {
        Intent intent = new Intent(getContext(), ActivityAddEntry.class);
        intent.putExtra("entry_action", 1);
        addEntryStarted = true;
        savedScrollPosition = 0;
        scrollResetPending = true;
        startActivity(intent);
    }

    /**
     * Clears the current filter by asking the host activity to refresh, rather than reloading
     * inside this fragment.
     */
    private void showAllEntries() {
        // The host returned by getActivity() must implement Refreshable, or this cast throws
        // ClassCastException.
        Refreshable callback = (Refreshable) getActivity();
        callback.refresh();
    }

    // ---------------------------------------------------------------------------------------------
    // Overrides

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                  Bundle savedInstanceState) {

        canLoadMore = true;
        sortOrder = "DESC";
        // The "sort_order" value from getArguments() overrides the default only when getArguments() is non-null. A
        // missing key still yields "DESC".
        if (null != getArguments()) {
            sortOrder = getArguments().getString("sort_order", "DESC");
        }

        savedScrollPosition = 0;

        return inflater.inflate(R.layout.fragment_dairy, container, false);
    }


    // ---------------------------------------------------------------------------------------------
    // Methods
    public void reloadEntries() {
        loader.loadEntries(sortOrder, starredFilter);
    }

    public void updateEmptyView(boolean hasEntries) {
        // Returns quietly when called before onActivityCreated() has looked up the view.
        if (null == addEntryView) {
            return;
        }
        // With entries stored, the empty view offers to show them all through the host's refresh.
        // Otherwise it opens the add-entry screen. The click listener is replaced each time so it
        // always matches the current text.
        if (hasEntries) {
            addEntryView.setText(getString(R.string.message_show_all));
            addEntryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAllEntries();
                }
            });
        } else {
            addEntryView.setText(getString(R.string.message_add_entry));
            addEntryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAddEntry();
                }
            });
        }
        addEntryView.setVisibility(View.VISIBLE);
    }

    public void showDeleteSnackbar() {
        // Reset before the snackbar is built so that the new delete can be undone even if an
        // earlier snackbar was already used.
        undoTaken = false;
        Snackbar snackbar = Snackbar.make(getView().findViewById(R.id.cl_dairy), getString(R.string.message_entry_deleted), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.action_undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The guard means repeated taps restore the deleted entry only once.
                        if (!undoTaken) {
                            loader.restoreDeletedEntry();
                            undoTaken = true;
                        }
                    }
                }).setActionTextColor(PDApplication.getColorCompat(R.color.dark_theme_accent_color));

        snackbar.show();
    }

    public void hideEmptyView() {
        if (null != addEntryView) {
            addEntryView.setVisibility(View.GONE);
        }
    }

    /**
     * Used after an edit elsewhere. The list starts again from the first page instead of appending
     * to the pages already loaded.
     */
    public void refreshEntries() {
        // remove all existing headers
        recyclerView.removeItemDecoration(headerDecoration);
        headerDecoration = new StickyHeaderDecoration(adapter);
        recyclerView.addItemDecoration(headerDecoration);
        // Paging must be reset before the load, or loadEntries() would continue from the old page.
        loader.resetPaging();
        loader.loadEntries(sortOrder, starredFilter);
    }

    /**
     * An order of 2 selects "ASC", and any other value gives "DESC". For example, setSortOrder(2,
     * 1) gives "ASC" with filter 1. Nothing is reloaded here, so the caller must call
     * refreshEntries() for the new order to show.
     */
    public void setSortOrder(int order, int mode) {
        sortOrder = "DESC";
        if (2 == order) {
            sortOrder = "ASC";
        }
        starredFilter = mode;
        // The adapter is null until onActivityCreated() runs.
        if (null != adapter) {
            adapter.setRemoveMode(starredFilter);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        recyclerView = getView().findViewById(R.id.rv_dairy_list);
        addEntryView = getView().findViewById(R.id.tv_add_new_entry);

        // setup recycler view
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // 0 is RecyclerView.SCROLL_STATE_IDLE, so the button comes back once scrolling
                // stops.
                if (newState == 0) {
                    fab.show();
                }

                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // && binds before ||, so any downward scroll hides the button, and an upward
                // scroll hides it only while it is shown.
                if (dy > 0 || dy < 0 && fab.isShown()) {
                    fab.hide();
                }
            }
        });


        // setup entry adapter
        adapter = new EntryAdapter(getActivity());
        headerDecoration = new StickyHeaderDecoration(adapter);
        // The loader is given the adapter so that loaded rows reach the list directly.
        loader = new NoteDatabase(getActivity(), adapter);

        fab = getView().findViewById(R.id.fab_add_new);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddEntry();
            }
        });


        // load entries
        loader.loadEntries(sortOrder, starredFilter);
        adapter.setRemoveMode(starredFilter);
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(headerDecoration);

        // setup paging
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // The three fields are refreshed on every scroll event, in either direction,
                // before the paging test.
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                totalItemCount = layoutManager.getItemCount();
                visibleCount = layoutManager.getChildCount();

                if (canLoadMore) {
                    // More is loaded once the last visible row is within one of the end. For
                    // example, first 10 plus 8 visible gives 18, which is at least 19 - 1, so the
                    // next page loads.
                    if ((firstVisiblePosition + visibleCount) >= totalItemCount - 1) {
                        reloadEntries();
                    }
                } else {
                    if (visibleCount >= firstVisiblePosition + totalItemCount) {
                        canLoadMore = true;
                    }
                }

            }

        });

        // link loader and adapter
        adapter.setStore(loader);

        addEntryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddEntry();
            }
        });

        // The empty view is only made visible here. Later changes come from updateEmptyView() and
        // hideEmptyView().
        if (0 == loader.countEntries()) {
            addEntryView.setVisibility(View.VISIBLE);
        }

    }


    // ---------------------------------------------------------------------------------------------
    // Activity events
    @Override
    public void onResume() {
        super.onResume();

        // -1 means no edit was reported. The values 1, 2 and 3 are all handled the same way.
        int itemChange = PDApplication.getInt("item_change", -1);
        if (1 == itemChange || 2 == itemChange || 3 == itemChange) {
            refreshEntries();
            // restore list scroll position
            recyclerView.scrollToPosition(savedScrollPosition);
            PDApplication.putInt("item_change", -1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set by openAddEntry(), so returning from a new entry shows the top of the list instead
        // of the old position.
        if (scrollResetPending) {
            savedScrollPosition = 0;
            scrollResetPending = false;
        } else {
            LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
            savedScrollPosition = lm.findFirstCompletelyVisibleItemPosition();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the flag on stop keeps a stale change from forcing a reload on a later resume.
        PDApplication.putInt("item_change", -1);
    }
}
