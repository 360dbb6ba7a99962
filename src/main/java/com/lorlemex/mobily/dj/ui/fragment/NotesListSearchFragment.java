/*
 * Searches notes as the user types and shows the matches in a paged list with the same
 * swipe-to-delete and snackbar undo as the main list. Each text change sends a new query to the
 * activity-scoped NotesListViewModel. subscribeUiPaged then moves the observer from the old result
 * LiveData to the new one. The keyboard is requested when the view opens and again each time
 * results arrive. The clear button empties the field, or, if it is already empty, hides the
 * keyboard and asks the host to leave search. The host must implement
 * OnNotesListSearchFragmentInteractionListener, or onAttach throws.
 */
package com.lorlemex.mobily.dj.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.lorlemex.mobily.dj.R;
import com.lorlemex.mobily.dj.data.InjectorUtils;
import com.lorlemex.mobily.dj.data.database.entity.Note;
import com.lorlemex.mobily.dj.data.viewmodel.NotesListViewModel;
import com.lorlemex.mobily.dj.data.viewmodel.ViewModelFactory;
import com.lorlemex.mobily.dj.ui.adapter.AddedCallback;
import com.lorlemex.mobily.dj.ui.adapter.NotesAdapter;
import com.lorlemex.mobily.dj.ui.adapter.viewholder.NoteItemViewHolder;
import com.lorlemex.mobily.dj.util.KeyboardUtil;
import com.lorlemex.mobily.dj.util.helpers.RecyclerItemTouchHelper;
import com.lorlemex.mobily.dj.util.manager.SnackBarManager;

public class NotesListSearchFragment extends BaseFragment
        implements View.OnClickListener, NotesAdapter.OnNoteClickListener
        , RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {
    public static final String TAG = NotesListSearchFragment.class.getSimpleName();
    /**
     * Set in onAttach and cleared in onDetach; every callback to the host is skipped while it is
     * null.
     */
    private OnNotesListSearchFragmentInteractionListener mListener;
    private NotesListViewModel mViewModel;
    private NotesAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager layoutManager;
    private ShimmerFrameLayout mShimmerViewContainer;
    private EditText toolbarSearchView;
    private ImageView searchClearButton;
    /**
     * The result LiveData currently observed, so the next query can detach from it first; it is
     * null until the first subscribeUiPaged.
     */
    private LiveData<PagedList<Note>> mSearchLiveData;

    public static NotesListSearchFragment newInstance() {
        NotesListSearchFragment fragment = new NotesListSearchFragment();
        return fragment;
    }

    // top Lifecycle
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Changes the soft input mode of the host activity's whole window so the keyboard is shown
        // when it gets focus, not just for this view.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        View v = inflater.inflate(R.layout.fragment_notes_list_search, container, false);
        // findViews must run first, because setListeners and initRecyclerView use the fields it
        // sets.
        findViews(v);
        initFields();
        setListeners();
        getData();
        initRecyclerView();
        customizeActionBar();
        return v;
    }

    private void findViews(View v) {
        toolbarSearchView = v.findViewById(R.id.search_view_toolbar);
        searchClearButton = v.findViewById(R.id.search_clear_toolbar);
        mShimmerViewContainer = v.findViewById(R.id.parentShimmerLayout);
        mRecyclerView = v.findViewById(R.id.notes_rv);
    }

    private void initFields() {
    }

    private void setListeners() {
        searchClearButton.setOnClickListener(this);
        // Only onTextChanged acts. It reads the field's current text rather than the callback
        // arguments, and setText("") in handleHeaderSearch triggers it too, so clearing the field
        // reloads the "**" query.
        toolbarSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The typed text is wrapped in "%" on both sides, so "abc" is sent as "%abc%".
                // Empty text sends "**", the same pattern used for the first load. Each call
                // observes the LiveData returned for that query instead of the previous one.
                if (toolbarSearchView.getText() != null && !toolbarSearchView.getText().toString().isEmpty()) {
                    subscribeUiPaged(mViewModel.searchNotes("%" + toolbarSearchView.getText().toString() + "%"));
                } else {
                    subscribeUiPaged(mViewModel.searchNotes("**"));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mAdapter = new NotesAdapter(this, getActivity());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);
        // Same swipe setup as the main list: 0 and ItemTouchHelper.LEFT, with this fragment as the
        // onSwiped listener.
        new ItemTouchHelper(new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this)).attachToRecyclerView(mRecyclerView);
    }

    private void getData() {
        getArguments();
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final ViewModelFactory factory = InjectorUtils.provideViewModelFactory(getActivity().getApplicationContext());
        mViewModel = ViewModelProviders.of(getActivity(), factory).get(NotesListViewModel.class);

        // The initial load uses "**" before anything is typed, the same pattern the watcher sends
        // for empty text.
        subscribeUiPaged(mViewModel.searchNotes("**"));
    }

    // ViewModel setup
    private void subscribeUiPaged(LiveData<PagedList<Note>> notesLiveData) {
        // Unlike the main list, no empty-result view is toggled here; only the shimmer reacts to
        // null. Only the latest query is observed, so an earlier one can't overwrite its results.
        if (mSearchLiveData != null) {
            // removeObservers(owner) removes every observer tied to the view lifecycle owner on
            // the old LiveData, not only the one added here.
            mSearchLiveData.removeObservers(getViewLifecycleOwner());
        }
        mSearchLiveData = notesLiveData;
        notesLiveData.observe(getViewLifecycleOwner(), new Observer<PagedList<Note>>() {
            @Override
            public void onChanged(PagedList<Note> notes) {
                // A null list is treated as a query still loading and shows the shimmer; a
                // non-null list replaces the adapter's contents.
                if (notes == null) {
                    showLoading();
                } else {
                    mAdapter.submitList(notes);
                    hideLoading();
                }
            }
        });
    }

    private void handleHeaderSearch() {
        // Works in two steps. A tap with text clears it, and the watcher then reloads all notes. A
        // tap on an empty field hides the keyboard using the RecyclerView as the view and tells
        // the host to cancel.
        if (!TextUtils.isEmpty(toolbarSearchView.getText().toString())) {
            //If it isn't empty still, so we must clean it
            toolbarSearchView.setText("");
        } else {
            KeyboardUtil.hideKeyboardFrom(getActivity(), mRecyclerView);
            if (mListener != null) {
                mListener.onSearchCancelClick();
            }
        }
    }

    private void hideLoading() {
        mShimmerViewContainer.stopShimmerAnimation();
        mShimmerViewContainer.setVisibility(View.GONE);
        // Because this runs after every result, each keystroke's query returns focus to the field
        // and requests the keyboard again.
        toolbarSearchView.requestFocus();
        KeyboardUtil.showKeyboard(toolbarSearchView.getContext(), toolbarSearchView);
    }

    private void showLoading() {
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        mShimmerViewContainer.startShimmerAnimation();
    }

    // callbacks
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast: a host that does not implement the interface gets a RuntimeException naming
        // the context.
        if (context instanceof OnNotesListSearchFragmentInteractionListener) {
            mListener = (OnNotesListSearchFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnNotesListSearchFragmentInteractionListener");
        }
    }

    @Override
    public void onNoteItemClick(Note noteItem) {
        if (mListener != null) {
            mListener.onNoteListItemClickListener(noteItem);
        }
    }

    // onClick
    @Override
    public void onClick(View v) {
        // Only the clear button is registered with this listener, so any other id is ignored.
        if (v.getId() == R.id.search_clear_toolbar) {
            handleHeaderSearch();
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        if (viewHolder instanceof NoteItemViewHolder) {

            final Note deletedItem = mAdapter.getNoteItem(viewHolder.getAdapterPosition());
            final int deletedIndex = viewHolder.getAdapterPosition();

            if (mAdapter.getSize() > deletedIndex + 1) {
                Note belowItem = mAdapter.getNoteItem(viewHolder.getAdapterPosition() + 1);
                if (belowItem != null) {
                    belowItem.setMustHeaderShow(1);
                    belowItem.setMustWeekShow(1);
                }
            }

            // For example, the title "Shopping list for Monday" becomes "Shopping list f...
            // removed !", because titles over 15 characters are cut to their first 15.
            String nTitle = deletedItem.getTitle();

            // remove the note
            mViewModel.removeNote(deletedItem);

            // showing snack bar with Undo option
            SnackBarManager.showWithAction(getActivity(),
                    viewHolder.itemView, (nTitle.length() > 15 ? nTitle.substring(0, 15) + "... removed !" : nTitle + " removed !"),
                    4 * 1000, "UNDO", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // undo is selected, restore the deleted item
                            mViewModel.addNote(deletedItem, new AddedCallback() {
                                @Override
                                public void onEntityAdded(long id) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            layoutManager.scrollToPosition(deletedIndex);
                                        }
                                    });
                                }
                            });
                        }
                    });
        }
    }

    // Callbacks
    public interface OnNotesListSearchFragmentInteractionListener {
        void onNoteListItemClickListener(Note noteItem);

        void onSearchCancelClick();
    }

    private void customizeActionBar() {

    }

}
