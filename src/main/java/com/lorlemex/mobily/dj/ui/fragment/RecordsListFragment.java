/*
 * Shows the user's saved audio recordings in a list and deletes one when its row is swiped left,
 * with an undo offered in a snack bar. The list comes from an activity-scoped view model whose
 * LiveData is observed once the activity exists, and each update feeds the adapter and switches
 * between the shimmer placeholder, the rows and an empty-state label. Rows report playback through
 * onPlay, and the fragment tracks one playing position so that starting another row, pausing,
 * swiping or tapping the mic button stops the row that was playing. The host activity must
 * implement the nested listener interface, which receives the mic button tap.
 */
package com.lorlemex.mobily.dj.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorlemex.mobily.dj.R;
import com.lorlemex.mobily.dj.data.InjectorUtils;
import com.lorlemex.mobily.dj.data.database.entity.Record;
import com.lorlemex.mobily.dj.data.viewmodel.RecordsListViewModel;
import com.lorlemex.mobily.dj.data.viewmodel.ViewModelFactory;
import com.lorlemex.mobily.dj.ui.adapter.AddedCallback;
import com.lorlemex.mobily.dj.ui.adapter.RecordsAdapter;
import com.lorlemex.mobily.dj.ui.adapter.viewholder.RecordViewHolder;
import com.lorlemex.mobily.dj.util.helpers.RecyclerItemTouchHelper;
import com.lorlemex.mobily.dj.util.manager.SnackBarManager;

import java.util.List;

public class RecordsListFragment extends BaseFragment
        implements View.OnClickListener, RecordsAdapter.RecordItemClickListener, RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {

    public static final String TAG = RecordsListFragment.class.getSimpleName();
    /**
     * Host activity, set in onAttach and cleared in onDetach, so it is null whenever the fragment
     * is detached.
     */
    private OnRecordsListFragmentInteractionListener mListener;
    private RecordsListViewModel mViewModel;
    private Bundle mArgumentData;

    private RecyclerView mRecyclerView;
    private RecordsAdapter mAdapter;
    private LinearLayoutManager layoutManager;
    private ShimmerFrameLayout mShimmerViewContainer;
    private FloatingActionButton micFab;
    /**
     * Adapter position of the row last asked to play, or -1 while no row has been played yet.
     */
    private int playPosition = -1;
    private TextView noDataTv;

    public RecordsListFragment() {

    }

    public static RecordsListFragment newInstance() {
        RecordsListFragment fragment = new RecordsListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_records_list, container, false);

        // The steps run in this order because the later ones use the views found first, and
        // mAdapter must exist before onActivityCreated subscribes to the data, since that observer
        // writes into it.
        findViews(root);
        initFields();
        setListeners();
        getData();
        initRecyclerView();
        customizeActionBar();
        return root;
    }

    private void findViews(View root) {
        noDataTv = root.findViewById(R.id.tv_no_data);
        mShimmerViewContainer = root.findViewById(R.id.parentShimmerLayout);
        mRecyclerView = root.findViewById(R.id.notes_rv);
        micFab = root.findViewById(R.id.fab_mic);
    }

    private void initFields() {

    }

    private void setListeners() {
        micFab.setOnClickListener(this);
    }

    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is given this fragment as its item listener, which is how row taps and
        // onPlay calls arrive here.
        mAdapter = new RecordsAdapter(this);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);
        // The helper gets this fragment as its listener and is attached to the list, so swipes on
        // rows reach onSwiped below.
        RecyclerItemTouchHelper itemTouchHelper = new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this);
        new ItemTouchHelper(itemTouchHelper).attachToRecyclerView(mRecyclerView);

    }

    private void getData() {
        getArguments();
    }

    private void customizeActionBar() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model is taken from the activity's store, so it is shared with anything else in
        // the same activity that asks for RecordsListViewModel.
        ViewModelFactory factory = InjectorUtils.provideViewModelFactory(getActivity().getApplicationContext());
        mViewModel = ViewModelProviders.of(getActivity(), factory).get(RecordsListViewModel.class);
        subscribeUi(mViewModel.getRecords());
    }

    /**
     * Observing with the view lifecycle owner drops the observer when the fragment's view is
     * destroyed, so no update touches views that no longer exist.
     */
    private void subscribeUi(LiveData<List<Record>> liveData) {
        liveData.observe(getViewLifecycleOwner(), new Observer<List<Record>>() {
            @Override
            public void onChanged(@Nullable List<Record> recordList) {
                // A null list is treated as still loading and keeps the shimmer running; a
                // non-null list, even an empty one, ends loading, and an empty list shows the
                // no-data label instead of rows.
                if (recordList != null) {
                    mAdapter.setRecordList(recordList);
                    hideLoading();
                    if (recordList.size() == 0) {
                        noDataTv.setVisibility(View.VISIBLE);
                    } else {
                        noDataTv.setVisibility(View.GONE);
                    }
                } else {
                    showLoading();
                }
            }
        });
    }

    private void performMicFabClick() {
        if (mListener != null) {
            mListener.onMicFabClick();
        }
    }

    @Override
    public void onRecordItemClick(Record record) {

    }

    /**
     * Starting the row that already has playPosition, or any row while nothing has played, only
     * records the position; starting a different row first stops the old one. For example, with
     * row 2 playing, onPlay(5) stops row 2's holder and then sets playPosition to 5.
     */
    @Override
    public void onPlay(int position) {
        if (playPosition == -1 || playPosition == position) {
            playPosition = position;
        } else {
            stopCurrentViewHolderPlayer();
            playPosition = position;
        }
    }

    /**
     * Only a row that is currently laid out has a view holder; if the playing row has scrolled out
     * of view the lookup returns null and nothing is stopped.
     */
    private void stopCurrentViewHolderPlayer() {
        if (playPosition != -1) {
            // stop current played audio
            RecordViewHolder previousViewHolder = (RecordViewHolder) mRecyclerView.findViewHolderForAdapterPosition(playPosition);
            if (previousViewHolder != null) {
                previousViewHolder.stop();
            }
        }
    }

    @Override
    public void onPause() {
        // Playback is stopped before the fragment pauses so audio does not keep playing while the
        // screen is away.
        stopCurrentViewHolderPlayer();
        mShimmerViewContainer.stopShimmerAnimation();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mShimmerViewContainer.startShimmerAnimation();
    }

    private void hideLoading() {
        mShimmerViewContainer.stopShimmerAnimation();
        mShimmerViewContainer.setVisibility(View.GONE);
    }

    private void showLoading() {
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        mShimmerViewContainer.startShimmerAnimation();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other context makes the fragment fail at
        // attach time with a RuntimeException.
        if (context instanceof OnRecordsListFragmentInteractionListener) {
            mListener = (OnRecordsListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnRecordsListFragmentInteractionListener");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.fab_mic:
                // Any playing row is stopped before the host is told about the tap.
                stopCurrentViewHolderPlayer();
                performMicFabClick();
                break;
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        if (viewHolder instanceof RecordViewHolder) {
            // Playback is stopped before the row is removed, while the playing position still
            // points at the row it was recorded for.
            stopCurrentViewHolderPlayer();
            // get the removed item name to display it in snack bar
            final Record deletedItem = mAdapter.getRecordItem(viewHolder.getAdapterPosition());
            final int deletedIndex = viewHolder.getAdapterPosition();
            String name = deletedItem.getName();
            // remove the item from DB
            mViewModel.removeRecord(deletedItem);
            Handler handler = new Handler();
            // 8000 after the swipe every row is rebound, which is longer than the 4000 passed to
            // the snack bar below.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();

                }
            }, 8000);
            // show the deleted item in snack bar
            SnackBarManager.showWithAction(getActivity(),
                    viewHolder.itemView,
                    (name.length() > 15 ? name.substring(0, 15) + "... removed !" : name + " removed !"),
                    4000,
                    "UNDO",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // undo is selected, restore the deleted item
                            mViewModel.addRecord(deletedItem, new AddedCallback() {
                                @Override
                                public void onEntityAdded(final long id) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // stop old player
                                            stopCurrentViewHolderPlayer();
                                            // scroll to the restored item's position
                                            layoutManager.scrollToPosition(deletedIndex);

                                        }
                                    });
                                }
                            });
                        }
                    });
        }
    }


    public interface OnRecordsListFragmentInteractionListener {
        void onMicFabClick();
    }

    /**
     * Gives outside callers access to the list view; it is null until onCreateView has run.
     */
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }


}
