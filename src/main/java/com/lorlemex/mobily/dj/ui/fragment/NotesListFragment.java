/*
 * Shows the paged list of notes from the NotesListViewModel, a header that renders one note's text
 * as Markdown, and buttons whose taps go to the host activity through
 * OnNotesListFragmentInteractionListener. onCreateView finds the views, builds the Markdown
 * processor, sets listeners and builds the RecyclerView. onActivityCreated runs after that, gets
 * the view model and starts observing, so its observers can rely on those fields being set.
 * Swiping a row left deletes that note through the view model and offers a snackbar undo that adds
 * it back. The host must implement the listener interface, or onAttach throws.
 */
package com.lorlemex.mobily.dj.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorlemex.mobily.dj.R;
import com.lorlemex.mobily.dj.app.App;
import com.lorlemex.mobily.dj.data.InjectorUtils;
import com.lorlemex.mobily.dj.data.database.entity.Note;
import com.lorlemex.mobily.dj.data.viewmodel.NotesListViewModel;
import com.lorlemex.mobily.dj.data.viewmodel.ViewModelFactory;
import com.lorlemex.mobily.dj.ui.adapter.AddedCallback;
import com.lorlemex.mobily.dj.ui.adapter.NotesAdapter;
import com.lorlemex.mobily.dj.ui.adapter.viewholder.NoteItemViewHolder;
import com.lorlemex.mobily.dj.ui.views.rxmarkdown.loader.OKLoader;
import com.lorlemex.mobily.dj.util.helpers.AppBarStateChangeListener;
import com.lorlemex.mobily.dj.util.helpers.RecyclerItemTouchHelper;
import com.lorlemex.mobily.dj.util.manager.SnackBarManager;
import com.yydcdut.markdown.MarkdownConfiguration;
import com.yydcdut.markdown.MarkdownProcessor;
import com.yydcdut.markdown.MarkdownTextView;
import com.yydcdut.markdown.syntax.text.TextFactory;
import com.yydcdut.markdown.theme.ThemeSunburst;

public class NotesListFragment extends BaseFragment
        implements View.OnClickListener, NotesAdapter.OnNoteClickListener
        , RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {

    public static final String TAG = NotesListFragment.class.getSimpleName();
    /**
     * Set in onAttach and cleared in onDetach; every forwarding call checks it for null, so taps
     * after detach are dropped.
     */
    private OnNotesListFragmentInteractionListener mListener;

    private Bundle mArgumentData;
    private NotesListViewModel mViewModel;
    private NotesAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager layoutManager;
    private FloatingActionButton addFab;
    private ShimmerFrameLayout mShimmerViewContainer;
    private View searchView;
    private ImageView pictureBtnIv;
    private ImageView micBtnIV;
    private ImageView drawBtnIv;
    private TextView noteTitleTv;
    private MarkdownTextView noteTextTv;
    /**
     * Built in initFields and used by the header observer to turn the note's Markdown text into
     * styled text for noteTextTv.
     */
    private MarkdownProcessor processor;
    private RelativeLayout progressUsersRl;
    private AppBarLayout appBarLayout;
    private ConstraintLayout cl_controls;
    private ConstraintLayout headerConstraint;
    private LinearLayout noDataGroup;
    /**
     * elapsedRealtime, in milliseconds, of the last accepted FAB tap; starting at 0 lets the first
     * tap through unless the device booted less than a second ago.
     */
    private long mLastClickTime = 0;

    /**
     * No arguments bundle is set, so getArguments() returns null for an instance made here.
     */
    public static NotesListFragment newInstance() {
        NotesListFragment fragment = new NotesListFragment();
        return fragment;
    }

    // top Lifecycle
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the host's options menu callbacks.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_notes_list, container, false);
        // Order matters: findViews must run first, because setListeners and initRecyclerView
        // dereference the fields it fills.
        findViews(v);
        initFields();
        setListeners();
        getData();
        initRecyclerView();
        customizeActionBar();
        return v;
    }

    private void findViews(View v) {
        searchView = v.findViewById(R.id.search_click);
        headerConstraint = v.findViewById(R.id.rl_header_view);
        appBarLayout = v.findViewById(R.id.app_bar);
        cl_controls = v.findViewById(R.id.cl_controls);
        noDataGroup = v.findViewById(R.id.icon_group);
        noteTitleTv = v.findViewById(R.id.tv_note_title);
        noteTextTv = v.findViewById(R.id.tv_note_text);
        progressUsersRl = v.findViewById(R.id.rl_progress_users);
        pictureBtnIv = v.findViewById(R.id.iv_picture);
        micBtnIV = v.findViewById(R.id.iv_mic);
        drawBtnIv = v.findViewById(R.id.iv_draw);
        mShimmerViewContainer = v.findViewById(R.id.parentShimmerLayout);
        mRecyclerView = v.findViewById(R.id.notes_rv);
        addFab = v.findViewById(R.id.fab);
    }

    private void initFields() {
        // Header sizes step down by 0.1 from 1.6 for level 1 to 1.1 for level 6; colors are ARGB,
        // so 0x00ffffff gives code blocks a fully transparent background.
        MarkdownConfiguration configuration =
                new MarkdownConfiguration.Builder(App.getInstance())
                        .setDefaultImageSize(50, 50)
                        .setBlockQuotesLineColor(0xff33b5e5)
                        .setHeader1RelativeSize(1.6f)
                        .setHeader2RelativeSize(1.5f)
                        .setHeader3RelativeSize(1.4f)
                        .setHeader4RelativeSize(1.3f)
                        .setHeader5RelativeSize(1.2f)
                        .setHeader6RelativeSize(1.1f)
                        .setHorizontalRulesColor(0xff99cc00)
                        .setCodeBgColor(0x00ffffff)
                        .setTodoColor(0xffaa66cc)
                        .setTodoDoneColor(0xffff8800)
                        .setUnOrderListColor(0xff00ddff)
                        .setRxMDImageLoader(new OKLoader(App.getInstance()))
                        .setHorizontalRulesHeight(1)
                        .setLinkFontColor(0xff888888)
                        .showLinkUnderline(true)
                        .setTheme(new ThemeSunburst())
                        .build();
        // Built with the application context and configured once; the same processor parses every
        // header note.
        processor = new MarkdownProcessor(App.getInstance());
        processor.factory(TextFactory.create());
        processor.config(configuration);
    }

    private void setListeners() {
        addFab.setOnClickListener(this);
        pictureBtnIv.setOnClickListener(this);
        micBtnIV.setOnClickListener(this);
        drawBtnIv.setOnClickListener(this);
        searchView.setOnClickListener(this);
        // Gives the controls bar its gradient only when the app bar is fully collapsed; the
        // EXPANDED and IDLE states both use gradient_null.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                switch (state) {
                    case EXPANDED:
                        //EXPANDED
                        cl_controls.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gradient_null));
                        break;
                    case COLLAPSED:
                        //COLLAPSED
                        cl_controls.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gradient_notes_header));
                        break;
                    case IDLE:
                        cl_controls.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gradient_null));
                        break;
                }
            }
        });
    }

    private void getData() {
        getArguments();
    }

    private void initRecyclerView() {
        // Kept as a field so the undo callback in onSwiped can scroll back to the restored row.
        layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mAdapter = new NotesAdapter(this, getActivity());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);

        // Created with 0 and ItemTouchHelper.LEFT and this fragment as the listener, so a left
        // swipe on a row reaches onSwiped.
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this);
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(mRecyclerView);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The factory is built from the application context.
        final ViewModelFactory factory = InjectorUtils.provideViewModelFactory(getActivity().getApplicationContext());
        // The view model is scoped to the activity, so every fragment of that activity that asks
        // for NotesListViewModel gets the same instance.
        mViewModel = ViewModelProviders.of(getActivity(), factory).get(NotesListViewModel.class);

        // Runs after onCreateView, so mAdapter and the shimmer views already exist when the first
        // list arrives.
        subscribeUiPaged(mViewModel.getAllNotes());
        setHeaderNote();
    }

    // ViewModel setup
    private void subscribeUiPaged(LiveData<PagedList<Note>> notesListLiveData) {
        // Observing with the view lifecycle owner removes the observer when the view is destroyed.
        // A null list is treated as still loading and shows the shimmer.
        notesListLiveData.observe(getViewLifecycleOwner(), notes -> {
            if (notes == null) {
                showLoading();
            } else {
                // The adapter gets the list before the shimmer is hidden; the empty check then
                // runs on the same list.
                mAdapter.submitList(notes);
                hideLoading();
                showNoDataView(notes);
            }
        });
    }

    private void setHeaderNote() {
        mViewModel.getHeaderNote().observe(getViewLifecycleOwner(), new Observer<Note>() {
            @Override
            public void onChanged(Note note) {
                // If the note has no text, both the title and the body are cleared, even when a
                // title exists.
                if (note == null || note.getText() == null){
                    noteTitleTv.setText("");
                    noteTextTv.setText("");
                }else{
                    noteTitleTv.setText(note.getTitle());
                    // The Markdown text is parsed into styled text before it is shown.
                    noteTextTv.setText(processor.parse(note.getText()));
                }
            }
        });
    }

    private void showNoDataView(PagedList<Note> notes) {
        // The no-arg Handler posts to the looper of the calling thread, which is the main thread
        // here because LiveData observers run there. The empty check runs 100 ms later on the same
        // PagedList, so a list of size 0 shows noDataGroup and any other size hides it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (notes.size() == 0) {
                    noDataGroup.setVisibility(View.VISIBLE);
                } else {
                    noDataGroup.setVisibility(View.GONE);
                }
            }
        }, 100);
    }

    private void hideLoading() {
        // The animation is stopped before the container is hidden; showLoading does the reverse
        // order.
        mShimmerViewContainer.stopShimmerAnimation();
        mShimmerViewContainer.setVisibility(View.GONE);
    }

    private void showLoading() {
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        mShimmerViewContainer.startShimmerAnimation();
    }

    // callbacks
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast: a host that does not implement the interface gets a RuntimeException naming
        // the context.
        if (context instanceof OnNotesListFragmentInteractionListener) {
            mListener = (OnNotesListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnNotesListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * openMic, openDraw and openGallery each just forward to the matching host callback when a
     * host is attached.
     */
    private void openMic() {
        if (mListener != null) {
            mListener.onMicClick();
        }
    }

    private void openDraw() {
        if (mListener != null) {
            mListener.onDrawClick();
        }
    }

    private void openGallery() {
        if (mListener != null) {
            mListener.onGalleryClick();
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
        // Dispatches on view id; clicks from ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.iv_picture:
                openGallery();
                break;
            case R.id.iv_mic:
                openMic();
                break;

            case R.id.iv_draw:
                openDraw();
                break;

            case R.id.fab:
                // ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                // Only accepted taps update the timestamp, so dropped taps do not extend the
                // window. For example, taps at 5000, 5600 and 6100 ms open two notes, at 5000 and
                // 6100, because 6100 - 5000 = 1100.
                mLastClickTime = SystemClock.elapsedRealtime();
                if (mListener != null) {
                    mListener.onCreateNewNoteFabClick();
                }
                break;
            case R.id.search_click:
                if (mListener != null) {
                    mListener.onSearchClick();
                }
                break;
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        if (viewHolder instanceof NoteItemViewHolder) {

            final Note deletedItem = mAdapter.getNoteItem(viewHolder.getAdapterPosition());
            final int deletedIndex = viewHolder.getAdapterPosition();

            // Runs only when a row exists below the swiped one. For example, with 5 items and
            // index 3, 5 > 4, so item 4 has both flags set to 1 before the removal.
            if (mAdapter.getSize() > deletedIndex + 1) {
                Note belowItem = mAdapter.getNoteItem(viewHolder.getAdapterPosition() + 1);
                if (belowItem != null) {
                    belowItem.setMustHeaderShow(1);
                    belowItem.setMustWeekShow(1);
                }
            }

            // In the message, a title longer than 15 characters is cut to its first 15 characters
            // plus "... removed !". For example, "Shopping list for Monday" becomes "Shopping list
            // f... removed !".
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
                                            // Scrolls to the index the note had before it was
                                            // deleted.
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
    public interface OnNotesListFragmentInteractionListener {
        void onCreateNewNoteFabClick();

        void onNoteListItemClickListener(Note noteItem);

        void onSearchClick();

        void onMicClick();

        void onDrawClick();

        void onGalleryClick();
    }

    // Getters
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    private void customizeActionBar() {

    }

}
