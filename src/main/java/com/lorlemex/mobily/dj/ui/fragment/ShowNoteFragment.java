/*
 * Displays one note, read-only: its title, an image loaded from the note's URL, and its text
 * rendered as Markdown in a WebView, with the note's date set as the action-bar title. The note id
 * comes in through the arguments built by newInstance, is read in onCreateView, and is used in
 * onActivityCreated to observe that note from an activity-scoped view model. Each non-null note
 * emitted fills the views again. Tapping the edit button passes the note id to the host activity,
 * which must implement the nested listener interface.
 */
package com.lorlemex.mobily.dj.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorlemex.mobily.dj.R;
import com.lorlemex.mobily.dj.app.App;
import com.lorlemex.mobily.dj.data.InjectorUtils;
import com.lorlemex.mobily.dj.data.database.entity.Note;
import com.lorlemex.mobily.dj.data.viewmodel.NoteViewModel;
import com.lorlemex.mobily.dj.data.viewmodel.ViewModelFactory;
import com.lorlemex.mobily.dj.ui.views.markor.format.TextFormat;
import com.lorlemex.mobily.dj.ui.views.markor.util.MarkorWebViewClient;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ShowNoteFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = ShowNoteFragment.class.getSimpleName();
    private OnShowNoteFragmentInteractionListener mListener;
    private NoteViewModel mViewModel;
    private Bundle mArgumentData;

    private int noteId;

    private TextView titleTv;
    private ImageView noteImageView;
    private FloatingActionButton editFab;


    private WebView _webView;

    private TextFormat _textFormat;

    public ShowNoteFragment() {

    }

    public static ShowNoteFragment newInstance(int noteId) {
        ShowNoteFragment fragment = new ShowNoteFragment();
        Bundle args = new Bundle();
        // The id is stored under "NOTE_ID", the same key getData reads it back with.
        args.putInt("NOTE_ID", noteId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_show_note, container, false);

        findViews(root);
        // Without arguments noteId keeps its default of 0, and that is the id later observed.
        getData();
        initFields();
        setListeners();

        customizeActionBar();
        return root;
    }

    private void findViews(View root) {
        _webView = root.findViewById(R.id.document__fragment_view_webview);
        noteImageView = root.findViewById(R.id.tb_play);
        titleTv = root.findViewById(R.id.til_record_name);
        editFab = root.findViewById(R.id.fab_edit);
    }

    private void getData() {
        if (getArguments() != null) {
            mArgumentData = getArguments();

            noteId = mArgumentData.getInt("NOTE_ID");
        }
    }

    private void initFields() {
        _webView.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));

        _webView.setWebViewClient(new MarkorWebViewClient(getActivity()));
        WebSettings webSet = _webView.getSettings();
        webSet.setBuiltInZoomControls(true);
        webSet.setDisplayZoomControls(false);
        // The text zoom scales a font size of 15 against a base of 17: 15 / 17 * 100 is about
        // 88.24, and the int cast makes it 88 percent.
        webSet.setTextZoom((int) (getFontSize() / 17.f * 100.f));
        webSet.setAppCacheEnabled(true);
        webSet.setDatabaseEnabled(true);
        webSet.setGeolocationEnabled(false);
        webSet.setJavaScriptEnabled(true);

        // Picks the Markdown format, whose converter later renders the note text into the WebView.
        _textFormat = TextFormat.getFormat(R.id.action_format_markdown, getActivity());
    }

    private int getFontSize() {
        return 15;
    }

    private void setListeners() {
        editFab.setOnClickListener(this);
    }

    private void customizeActionBar() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ViewModelFactory factory = InjectorUtils.provideViewModelFactory(getActivity().getApplicationContext());
        // The view model is obtained from the activity's store, so it is shared within the same
        // activity; this runs after onCreateView, so noteId and the views are already set.
        mViewModel = ViewModelProviders.of(getActivity(), factory).get(NoteViewModel.class);
        subscribeToModel();
    }

    private void subscribeToModel() {
        Observer observer = new Observer<Note>() {
            @Override
            public void onChanged(Note note) {
                // A null note is ignored and leaves whatever the views already show.
                if (note != null) {
                    fillData(note);
                }
            }
        };

        mViewModel.getNote(noteId).observe(getViewLifecycleOwner(), observer);
    }


    private void fillData(Note note) {
        // The date is formatted with a fixed US locale, so the month name is written in English
        // whatever the device language is.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", Locale.US);
        String dateString = sdf.format(note.getDate());
        setActionBarTitle(dateString);
        titleTv.setText(note.getTitle());
        // The image request uses the application instance rather than the fragment, and caches
        // both the original and the resized image on disk.
        Glide.with(App.getInstance())
                .load(note.getImageUrl())
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(noteImageView);
        setDocumentViewVisibility(note.getText());
    }

    public void setDocumentViewVisibility(String text) {

            // The text is converted from Markdown and shown in the WebView, after which the
            // options menu is rebuilt.
            _textFormat.getConverter().convertMarkupShowInWebView(text, _webView);
        ((AppCompatActivity)getActivity()).supportInvalidateOptionsMenu();
    }

    private void onEditButtonClick() {
        // The listener is null once the fragment is detached, in which case the tap does nothing.
        if (mListener != null) {
            mListener.onEditNotePressed(noteId);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other context makes attaching fail with a
        // RuntimeException.
        if (context instanceof OnShowNoteFragmentInteractionListener) {
            mListener = (OnShowNoteFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnShowNoteFragmentInteractionListener");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.fab_edit:
                onEditButtonClick();
                break;
        }
    }


    public interface OnShowNoteFragmentInteractionListener {
        void onEditNotePressed(int noteId);
    }
}
