/*
 * Feeds a RecyclerView with note entries grouped into year and month sections, and supplies their
 * sticky headers through StickyHeaderAdapter. The headers and entries lists are filled through
 * addHeader and addEntry, and every bind resolves an entry's section as an index into headers.
 * Tapping a row opens the entry. A long press offers edit, delete, star and save, which go through
 * the NoteDatabase given to setStore and report back through the EntryActionListener that the
 * context must be. deleteEntry keeps the removed entry and its position so restoreEntry can put it
 * back, and both methods move the sectionStart flag around the change.
 */
package com.midevik.notepad.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.midevik.notepad.R;
import com.midevik.notepad.activity.addentry.ActivityAddEntry;
import com.midevik.notepad.activity.viewentry.ActivityViewEntry;
import com.midevik.notepad.callback.EntryActionListener;
import com.midevik.notepad.data.NoteDatabase;
import com.midevik.notepad.decoration.StickyHeaderAdapter;
import com.midevik.notepad.model.EntryState;
import com.midevik.notepad.model.LabelInfo;
import com.midevik.notepad.model.NoteEntry;
import com.midevik.notepad.util.Logger;
import com.midevik.notepad.util.NoteFormatter;
import com.midevik.notepad.util.PDApplication;
import com.midevik.notepad.util.ThemeStyle;

import java.util.ArrayList;

/**
 * Adapter for the entry list. Each entry's section is its index into headers and also its
 * sticky header id. The sectionStart flag marks the first entry of a section.
 */
public class EntryAdapter extends RecyclerView.Adapter implements StickyHeaderAdapter {
    /**
     * Tag passed to Logger in bindHeader.
     */
    private static final String logTag = "a";
    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList<EntryState> entries;
    private final ArrayList<LabelInfo> headers;
    /**
     * The constructor casts the context to this type, so a context that is not an
     * EntryActionListener makes construction throw ClassCastException.
     */
    private final EntryActionListener callbacks;
    private final int themeId;
    private final int lightDark;
    /**
     * The colorPrimary of the theme at themeId, used to tint star icons in bindEntry.
     */
    private final int accentColor;
    /**
     * Set to true whenever an entry is opened for viewing or editing, and this class never clears
     * it.
     */
    public boolean pendingRefresh;
    /**
     * Defaults to 0, and only the value 1 makes setEntryStarred also take the entry out of the
     * list.
     */
    private int removeMode;
    private NoteDatabase store;
    /**
     * The last entry removed by deleteEntry, kept for restoreEntry. A second delete overwrites it.
     */
    private EntryState pendingEntry;
    /**
     * The position pendingEntry had before deleteEntry removed it, which is where restoreEntry
     * reinserts it.
     */
    private int selectedPosition;
    private Handler handler;
    private PositionRunnable positionRunnable;

    public EntryAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.entries = new ArrayList<>();
        this.headers = new ArrayList<>();
        this.callbacks = (EntryActionListener) context;
        this.handler = new Handler();
        this.positionRunnable = new PositionRunnable();
        this.themeId = PDApplication.getInt("theme_id", 10);
        this.lightDark = PDApplication.getInt("light_dark", 1);
        this.accentColor = ThemeStyle.themes.get(themeId).colorPrimary;
    }

    private void setEntryStarred(int position, int starred) {
        // store must be set through setStore first. The database is updated before the in-memory
        // starred flag, which bindEntry reads: 1 is starred, 0 is not.
        this.store.updateStarred(this.entries.get(position).index, starred);
        this.entries.get(position).starred = starred;
        // onStar is called before the row is rebound and before any removal below.
        this.callbacks.onStar();
        this.notifyItemChanged(position);

        // In remove mode 1 the entry also leaves the list.
        if (1 == this.removeMode) {
            boolean headerDeleted = false;
            // Removing the first entry of a section hands the sectionStart flag to the entry after it.
            // The caught exception covers removing the last entry.
            if (this.entries.get(position).sectionStart) {
                try {
                    // This runs before the remove, so position + 1 is still the entry that
                    // follows.
                    this.entries.get(position + 1).sectionStart = true;
                } catch (Exception e) {
                }
                headerDeleted = true;
            }

            // Only the in-memory list loses the entry here. The store's only change is the starred
            // value written above.
            this.entries.remove(position);

            // Notify the listener when the list is empty or
            // holds 15 entries or fewer.
            if (0 == this.entries.size()) {
                // For example, removing one of 16 entries leaves 15 and calls onFewEntriesLeft,
                // while removing the only entry calls onListEmpty.
                this.callbacks.onListEmpty();
            } else if (15 >= this.entries.size()) {
                this.callbacks.onFewEntriesLeft();
            }

            // When the flag moved, another row and the section layout change, so the whole list is
            // refreshed instead of handing one position to notifyItemRemoved.
            if (headerDeleted) {
                this.notifyDataSetChanged();
            } else {
                this.notifyItemRemoved(position);
            }
        }
    }

    private void insertEntry(EntryState entry, int position) {
        // A position of -1 appends, and any other value is an index into entries. Neither path
        // computes section or sectionStart, so entries added through addEntry keep both as they
        // were set on the entry.
        if (-1 == position) {
            this.entries.add(entry);
            this.notifyItemInserted(this.entries.size() - 1);
        } else {
            this.entries.add(position, entry);
            // A reinserted section start takes the sectionStart flag back from the entry now after it,
            // unless that entry starts the next section. The exception is swallowed when inserting
            // at the end.
            if (entry.sectionStart) {
                try {
                    // For example, restoring a section start at index 4 moves the old entry 4 to
                    // index 5. That entry keeps the flag only if its section differs from the
                    // restored entry's.
                    this.entries.get(position + 1).sectionStart = this.entries.get(position + 1).section != entry.section;
                    this.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }
            this.notifyItemInserted(position);
        }

        // onEntryAdded runs for both appends and inserts.
        this.callbacks.onEntryAdded();
    }

    @Override
    public int getItemCount() {
        // Only entries count as items. Headers are not counted, because they come through the
        // sticky header methods.
        return entries.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used, since every item is an entry row.
        return newEntryViewHolder(parent, viewType);
    }

    public HeaderViewHolder newHeaderViewHolder(ViewGroup parent) {
        View view = this.inflater.inflate(R.layout.item_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEntry((EntryViewHolder) holder, position);
    }

    public void bindHeader(HeaderViewHolder holder, int position) {
        // position is an entry position. The header shown is headers at that entry's section,
        // so addHeader must already have supplied that index.
        int timeIndex = this.entries.get(position).section;
        Logger.logInfo(logTag, "onBindHeaderViewHolder === " + position);
        // lightDark is final, so every header of this adapter takes the same branch, and light
        // mode keeps the layout's own colours.
        if (1 != this.lightDark) {
            holder.container.setBackgroundColor(
                    ContextCompat.getColor(this.context, R.color.dark_theme_header_color));
            holder.title.setTextColor(
                    ContextCompat.getColor(this.context, R.color.dark_theme_text_color));
        }
        // The title is the year and the monthName joined by two spaces.
        holder.title.setText(this.headers.get(timeIndex).year + "  " + this.headers.get(timeIndex).monthName);
    }

    public void bindEntry(EntryViewHolder holder, int position) {
        EntryState entry = this.entries.get(position);

        // As in bindHeader, lightDark is final, so rows never need to be switched back to light
        // styling.
        if (1 != this.lightDark) {
            holder.entryView.setBackgroundResource(R.drawable.rounded_corner_dark);
            holder.description.setTextColor(
                    ContextCompat.getColor(this.context, R.color.dark_theme_text_color));
            holder.date.setTextColor(
                    ContextCompat.getColor(this.context, R.color.dark_theme_text_color));
        }

        holder.description.setText(entry.shortDescription);

        holder.date.setText("");
        // The same index rule as in bindHeader applies: section selects the header whose year
        // and month are passed to formatDate.
        String date = NoteFormatter.formatDate(this.context, this.headers.get(entry.section).year, this.headers.get(entry.section).month, entry.dayOfMonth);

        // Only an exact today or yesterday string is kept. Any other result is replaced by
        // dayOfMonth and dayName, for example 5 and "x" give "5 x", and the time follows after ", ".
        if (date.equals(this.context.getString(R.string.text_today))) {
            date = this.context.getString(R.string.text_today);
        } else if (date.equals(this.context.getString(R.string.text_yesterday))) {
            date = this.context.getString(R.string.text_yesterday);
        } else {
            date = entry.dayOfMonth + " " + entry.dayName;
        }

        // The time is appended in every case, for example "5 x, " followed by formatTime of hour
        // and minute.
        date = date + ", " + NoteFormatter.formatTime(entry.hour, entry.minute);

        holder.date.setText(date);

        // The first entry of a section gets extra top padding
        if (entry.sectionStart) {
            holder.itemView.setPadding(
                    0,
                    (int) this.context.getResources().getDimension(R.dimen.header_padding),
                    0,
                    0
            );
        } else {
            // A recycled holder may still carry the header padding, so every row that is not a
            // section start resets it to zero.
            holder.itemView.setPadding(0, 0, 0, 0);
        }

        // Show the star icon for starred entries
        if (1 == entry.starred) {
            // The accent tint is skipped only when lightDark is 2. The filter stays on the
            // ImageView for later binds.
            if (2 != this.lightDark) {
                holder.starIcon.setColorFilter(this.accentColor);
            }
            holder.starIcon.setVisibility(View.VISIBLE);
        } else {
            // GONE also frees the icon's space in the row.
            holder.starIcon.setVisibility(View.GONE);
        }
    }

    public void addHeader(LabelInfo text) {
        // A header's index is its order of addition, and entries' section values point at that
        // index. clearAll restarts the count at 0.
        this.headers.add(text);
    }

    public void addEntry(EntryState entry) {
        // Appends without touching sectionStart, and insertEntry then calls onEntryAdded.
        insertEntry(entry, -1);
    }

    public void setStore(NoteDatabase store) {
        // Must be set before starring, deleting or saving, because all three call store.
        this.store = store;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // Every sticky header uses the item_header layout.
        return newHeaderViewHolder(parent);
    }

    public EntryViewHolder newEntryViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.item_entry, parent, false);
        return new EntryViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position is passed through as an entry position, not a header index.
        bindHeader((HeaderViewHolder) holder, position);
    }

    /**
     * Notifies the listener that the list has to be refreshed.
     */
    public void refreshList() {
        // This uses the same callback as an insert, so the listener cannot tell the two apart.
        callbacks.onEntryAdded();
    }

    public void clearAll() {
        // Both lists are emptied together, so no entry keeps a section index into an empty headers
        // list.
        this.entries.clear();
        this.headers.clear();

        this.callbacks.onListEmpty();
        this.notifyDataSetChanged();
    }

    public void setRemoveMode(int removeMode) {
        this.removeMode = removeMode;
    }

    /**
     * Entries with the same section share one sticky header.
     */
    @Override
    public long getHeaderId(int pos) {
        // With sections 0, 0, 1 the ids are 0, 0, 1, so the first two rows share one header.
        return this.entries.get(pos).section;
    }

    public void deleteEntry(int position) {
        // The entry and its position are saved before removal so restoreEntry can reinsert it. The
        // entry's own sectionStart stays true, which lets insertEntry take the flag back.
        this.pendingEntry = this.entries.get(position);
        this.selectedPosition = position;
        boolean headerDeleted = false;
        if (this.pendingEntry.sectionStart) {
            headerDeleted = true;
            try {
                this.entries.get(position + 1).sectionStart = true;
            } catch (Exception e) {
            }
        }

        this.entries.remove(position);

        // Unlike remove mode in setEntryStarred, this also deletes the entry's row from the store,
        // by its index.
        this.store.deleteEntry(this.pendingEntry.index);
        callbacks.onDelete();

        // Notify the listener when the list is empty or
        // holds 15 entries or fewer.
        if (0 == this.entries.size()) {
            callbacks.onListEmpty();
        } else if (15 >= this.entries.size()) {
            callbacks.onFewEntriesLeft();
        }

        if (headerDeleted) {
            this.notifyDataSetChanged();
        } else {
            this.notifyItemRemoved(position);
        }
    }

    public void restoreEntry(int index) {
        // deleteEntry removed the old row from the store, so the caller supplies the index to use
        // now. The entry returns at selectedPosition through insertEntry.
        this.pendingEntry.index = index;
        this.insertEntry(this.pendingEntry, this.selectedPosition);
    }

    // region === Inner class ===
    class EntryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final TextView description;
        final TextView date;
        final View entryView;
        final ImageView starIcon;

        EntryViewHolder(final View itemView) {
            super(itemView);

            this.description = itemView.findViewById(R.id.tv_description);
            this.date = itemView.findViewById(R.id.tv_date);
            this.entryView = itemView.findViewById(R.id.item_view);
            this.starIcon = itemView.findViewById(R.id.iv_starred);

            // The listeners sit on the item_view child, not on itemView itself.
            this.entryView.setOnClickListener(this);
            this.entryView.setOnLongClickListener(this);
        }

        /**
         * position is fixed when the dialog is built. On a choice, the index of the chosen item
         * goes to onSaveAs together with the NoteEntry loaded from the store.
         */
        private void showSaveDialog(final int position) {
            AlertDialog.Builder builder;
            if (1 == EntryAdapter.this.lightDark) {
                builder = new AlertDialog.Builder(
                        EntryAdapter.this.context, R.style.AlertDialogLight);
            } else {
                builder = new AlertDialog.Builder(
                        EntryAdapter.this.context, R.style.AlertDialogDark);
            }

            builder.setItems(
                    EntryAdapter.this.context.getResources().getStringArray(R.array.save_as),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NoteEntry savedEntry = EntryAdapter.this.store.getEntry(EntryAdapter.this.entries.get(position).index);
                            EntryAdapter.this.callbacks.onSaveAs(savedEntry, which);
                        }
                    });
            builder.show();
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(EntryAdapter.this.context, ActivityViewEntry.class);
            // entry_id carries the entry's store index, looked up from the position at tap time.
            intent.putExtra("entry_id", EntryAdapter.this.entries.get(getAdapterPosition()).index);
            EntryAdapter.this.context.startActivity(intent);
            EntryAdapter.this.pendingRefresh = true;
            v.setSelected(true);
        }

        @Override
        public boolean onLongClick(View v) {
            AlertDialog.Builder builder;
            if (1 == EntryAdapter.this.lightDark) {
                builder = new AlertDialog.Builder(
                        EntryAdapter.this.context, R.style.AlertDialogLight);
            } else {
                builder = new AlertDialog.Builder(
                        EntryAdapter.this.context, R.style.AlertDialogDark);
            }

            // starred is read once, when the menu opens. Both the star option's text and the value
            // written on toggle come from it.
            final int starred = EntryAdapter.this.entries.get(this.getAdapterPosition()).starred;
            final String starString = 0 == starred
                    ? EntryAdapter.this.context.getString(R.string.option_star)
                    : EntryAdapter.this.context.getString(R.string.option_unstar);

            // The option order here matches the cases below: 0 edit, 1 delete, 2 star toggle, 3
            // save. Reordering one side means changing the other.
            builder.setItems(new String[]{
                            EntryAdapter.this.context.getString(R.string.option_edit),
                            EntryAdapter.this.context.getString(R.string.option_delete),
                            starString,
                            EntryAdapter.this.context.getString(R.string.option_save)},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    Intent entryIntent = new Intent(EntryAdapter.this.context, ActivityAddEntry.class);
                                    entryIntent.putExtra("entry_action", 2);
                                    // The position is read when the option is chosen, not when the
                                    // menu opened.
                                    entryIntent.putExtra("entry_id", EntryAdapter.this.entries.get(EntryViewHolder.this.getAdapterPosition()).index);
                                    EntryAdapter.this.pendingRefresh = true;
                                    EntryAdapter.this.context.startActivity(entryIntent);
                                    break;
                                case 1:
                                    AlertDialog.Builder confirmBuilder;
                                    if (1 == EntryAdapter.this.lightDark) {
                                        confirmBuilder = new AlertDialog.Builder(
                                                EntryAdapter.this.context, R.style.AlertDialogLight);
                                    } else {
                                        confirmBuilder = new AlertDialog.Builder(
                                                EntryAdapter.this.context, R.style.AlertDialogDark);
                                    }

                                    confirmBuilder.setMessage(EntryAdapter.this.context.getString(R.string.message_delete_entry));
                                    confirmBuilder.setPositiveButton(EntryAdapter.this.context.getString(R.string.button_delete), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The position is read when Delete is confirmed, so it
                                            // reflects any changes made while the dialog was open.
                                            EntryAdapter.this.deleteEntry(EntryViewHolder.this.getAdapterPosition());
                                        }
                                     }
                                    );
                                    confirmBuilder.setNegativeButton(EntryAdapter.this.context.getString(R.string.button_cancel), null);
                                    confirmBuilder.show();
                                    break;
                                case 2:
                                    // starred is the value captured when the menu opened, so 0
                                    // writes 1 and any other value writes 0.
                                    EntryAdapter.this.setEntryStarred(EntryViewHolder.this.getAdapterPosition(), 0 == starred ? 1 : 0);
                                    break;
                                case 3:
                                    EntryViewHolder.this.showSaveDialog(EntryViewHolder.this.getAdapterPosition());
                                    break;
                            }
                        }
                    });
            builder.show();
            // Returning true consumes the long press, so onClick does not also fire.
            return true;
        }
    }

    /**
     * Views for one sticky month header, filled by bindHeader.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final View container;

        HeaderViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.tv_year_month);
            this.container = itemView.findViewById(R.id.ll_header);
        }
    }

    private class PositionRunnable implements Runnable {
        private int position;

        @Override
        public void run() {
            notifyItemInserted(position);
        }
    }
//	endregion
}
