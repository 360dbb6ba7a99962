/*
 * Shows one note for creating or editing, backed by a NoteViewModel and reporting saves to the
 * host activity. onCreateView wires the views and reads the "NOTE_ID" argument, where -1 selects
 * creation mode. onActivityCreated then gets the view model and observes the note, so fillData
 * runs only after the views exist. The speed dial's save action checks that the title is set. It
 * then builds or updates a Note from the title field, the highlighting editor and the chosen
 * image, and passes it to OnEditNoteFragmentInteractionListener, which the host must implement or
 * attaching fails.
 */
package com.lorlemex.mobily.dj.ui.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialView;
import com.lorlemex.mobily.dj.R;
import com.lorlemex.mobily.dj.app.App;
import com.lorlemex.mobily.dj.data.InjectorUtils;
import com.lorlemex.mobily.dj.data.database.entity.Note;
import com.lorlemex.mobily.dj.data.viewmodel.NoteViewModel;
import com.lorlemex.mobily.dj.ui.views.EditToolsView;
import com.lorlemex.mobily.dj.ui.views.markor.format.TextFormat;
import com.lorlemex.mobily.dj.ui.views.markor.format.general.CommonTextActions;
import com.lorlemex.mobily.dj.ui.views.markor.format.general.DatetimeFormatDialog;
import com.lorlemex.mobily.dj.ui.views.markor.ui.hleditor.HighlightingEditor;
import com.lorlemex.mobily.dj.ui.views.markor.util.AppSettings;
import com.lorlemex.mobily.dj.util.Constant;
import com.lorlemex.mobily.dj.util.KeyboardUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link EditNoteFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EditNoteFragment extends BaseFragment implements View.OnClickListener, EditToolsView.EditToolsViewInteractionListener {

    public static final String TAG = "EditNoteFragment";

    /**
     * initFields picks the mode: creation when the note id is -1, change for any other id.
     */
    public static final int MODE_CREATION = 0;
    public static final int MODE_CHANGE = 1;

    /**
     * Holds the host activity, set in onAttach and cleared in onDetach, so every call through it
     * first checks for null.
     */
    private OnEditNoteFragmentInteractionListener mListener;
    private NoteViewModel mViewModel;

    /**
     * Comes from the "NOTE_ID" argument; if there are no arguments it stays 0, which initFields
     * treats as change mode.
     */
    private int noteId;
    private int mMode;
    /**
     * Holds the latest note emitted by the view model, or a fresh Note made at save time in
     * creation mode. createNoteFromInput changes this same object and returns it.
     */
    private Note mNote;
    /**
     * Set from the loaded note or by setPicture, and written into the note on save.
     */
    private String noteImageUrl;

    private CoordinatorLayout constraintLayout;
    private ImageView arrowBtnIv;
    private FloatingActionButton addFab;
    private FloatingActionButton picFab;   //button to add picture
    private SpeedDialView mSpeedDialView;
    private EditToolsView mEditToolsView;
    private ImageView noteImageView;

    private TextInputLayout mTitleInput;
    private TextInputEditText titleTv;
    private HighlightingEditor _hlEditor;
    private TextFormat _textFormat;

    private Bundle mArgumentData;

    /**
     * Starts false, so the first onArrowClick slides the tools panel up; each later call flips it.
     */
    private boolean isToolsOpen;

    public EditNoteFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param noteId note id
     * @return A new instance of fragment EditNoteFragment.
     */
    public static EditNoteFragment newInstance(int noteId) {
        // Stores the id in the arguments, where getData reads it back under the same "NOTE_ID"
        // key.
        EditNoteFragment fragment = new EditNoteFragment();
        Bundle args = new Bundle();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_edit_note, container, false);

        // The order matters: findViews fills the fields that every later step uses, and getData
        // sets noteId before initFields derives the mode from it.
        findViews(v);
        getData();
        initFields();
        setListeners();
        customizeActionBar();
        initSpeedDial();

        return v;
    }

    private void findViews(View view) {
        constraintLayout = view.findViewById(R.id.root_fragment_edit_note);
        arrowBtnIv = view.findViewById(R.id.iv_arrow_btn);
        addFab = view.findViewById(R.id.fab);
        picFab = view.findViewById(R.id.fab_pic);
        noteImageView = view.findViewById(R.id.tb_play);
        mTitleInput = view.findViewById(R.id.til_note_title);
        titleTv = view.findViewById(R.id.et_record_name);
        mEditToolsView = view.findViewById(R.id.view_edit_tools);
        // Lets the tools view call back into onActionSelected.
        mEditToolsView.setInteractionListener(this);
        mSpeedDialView = view.findViewById(R.id.speedDial);
        _hlEditor = view.findViewById(R.id.document__fragment__edit__highlighting_editor);
    }

    private void getData() {
        if (getArguments() != null) {
            mArgumentData = getArguments();
            noteId = mArgumentData.getInt("NOTE_ID");
        }
    }

    private void initFields() {
        if (noteId == -1) {
            mMode = MODE_CREATION;
        } else {
            mMode = MODE_CHANGE;
        }

        // Copies the user's editor settings (font size in sp, font family, colours, line spacing)
        // onto the highlighting editor.
        AppSettings as = AppSettings.get();

        _hlEditor.setTextSize(TypedValue.COMPLEX_UNIT_SP, as.getFontSize());
        _hlEditor.setTypeface(as.typeface(getContext(), as.getFontFamily(), 0));
        _hlEditor.setBackgroundColor(as.getEditorBackgroundColor());
        _hlEditor.setTextColor(as.getEditorForegroundColor());
        _hlEditor.clearFocus();
        _hlEditor.setLineSpacing(0, as.getEditorLineSpacing());

        // Gives the tools view the editor it formats, so its markdown actions act on the note
        // body.
        mEditToolsView.setEditTextAndConfig(_hlEditor, getActivity());
    }

    private void setListeners() {
        addFab.setOnClickListener(this);
        picFab.setOnClickListener(this);
        arrowBtnIv.setOnClickListener(this);

        mSpeedDialView.setOnChangeListener(new SpeedDialView.OnChangeListener() {
            @Override
            public boolean onMainActionSelected() {
                return false;
            }

            @Override
            public void onToggleChanged(boolean open) {
                Log.d(" d", "Speed dial toggle state changed. Open = " + open);
                // Clears editor focus whenever the dial opens or closes.
                _hlEditor.clearFocus();
            }
        });

        mSpeedDialView.setOnActionSelectedListener(new SpeedDialView.OnActionSelectedListener() {
            @Override
            public boolean onActionSelected(SpeedDialActionItem actionItem) {
                // Ids match the items added in initSpeedDial. Every case except delete-row also
                // closes the dial afterwards.
                switch (actionItem.getId()) {
                    // In change mode, submit may pop the fragment itself, so the close after it
                    // runs on a fragment that is leaving.
                    case R.id.fab_save: submit();
                        mSpeedDialView.close();
                        return true;
                    case R.id.fab_location:  if (mListener != null) mListener.onLocationClick();
                        mSpeedDialView.close();
                        return true;
                    case R.id.fab_time:
                        DatetimeFormatDialog.showDatetimeFormatDialog(getActivity(), _hlEditor);
                        mSpeedDialView.close();
                        return true;
                    case R.id.fab_delete_row:
                        // Runs the "delete_lines_between" text action on the editor and leaves the
                        // dial open.
                        new CommonTextActions(getActivity(), _hlEditor).runAction("delete_lines_between");
                        return true;
                    case R.id.fab_tag:
                        if (mEditToolsView != null){
                            // Adds "#" as a markdown line prefix through the tools view.
                            mEditToolsView.runMarkdownRegularPrefixAction("#");
                        }
                        mSpeedDialView.close();
                        return true;
                    default: return true;
                }
            }
        });

        _hlEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the editor to type closes the dial, so it does not cover the text.
                if (hasFocus) mSpeedDialView.close();
            }
        });

    }

    /**
     * Adds five actions, each with the colorFab background resolved against the activity theme;
     * their ids are the ones the action listener switches on.
     */
    private void initSpeedDial() {
        mSpeedDialView.addActionItem(
                new SpeedDialActionItem.Builder(R.id.fab_delete_row,
                        R.drawable.ic_delete_white_24dp)
                        .setFabBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorFab, getActivity().getTheme()))
                        .create());

        mSpeedDialView.addActionItem(
                new SpeedDialActionItem.Builder(R.id.fab_tag,
                        R.drawable.price_tag)
                        .setFabBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorFab, getActivity().getTheme()))
                        .create());

        mSpeedDialView.addActionItem(
                new SpeedDialActionItem.Builder(R.id.fab_location,
                        R.drawable.ic_location_on_white_24dp)
                        .setFabBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorFab, getActivity().getTheme()))
                        .create());

        mSpeedDialView.addActionItem(
                new SpeedDialActionItem.Builder(R.id.fab_time,
                        R.drawable.ic_clock)
                        .setFabBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorFab, getActivity().getTheme()))
                        .create());
        mSpeedDialView.addActionItem(
                new SpeedDialActionItem.Builder(R.id.fab_save,
                        R.drawable.ic_save)
                        .setFabBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorFab, getActivity().getTheme()))
                        .create());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scopes the view model to this fragment and builds it with the factory from the
        // application context.
        mViewModel = ViewModelProviders.of(this,
                InjectorUtils.provideViewModelFactory(getActivity().getApplicationContext())).get(NoteViewModel.class);

        // Subscribing here relies on the view lifecycle owner, which exists because onCreateView
        // has already run.
        subscribeToModel();
    }

    private void subscribeToModel() {
        // Each emission replaces mNote and refills every field. If the note is emitted again, text
        // typed since the last emission is overwritten.
        mViewModel.getNote(noteId).observe(getViewLifecycleOwner(), new Observer<Note>() {
            @Override
            public void onChanged(Note note) {
                mNote = note;
                fillData(note);
            }
        });
    }

    private void fillData(Note note) {
        // The title date uses a two-digit day, the full English month name and a four-digit year,
        // with a fixed US locale so month names do not follow the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", Locale.US);
        if (note != null){
            setTitleDate(sdf.format(note.getDate()));
            titleTv.setText(note.getTitle());
            setTextToUi(note.getText());
            // A note without an image URL falls back to the fixed header drawable resource URI.
            // That URI is then also what gets saved.
            if (note.getImageUrl() != null) {
                noteImageUrl = note.getImageUrl();
            } else {
                noteImageUrl = "android.resource://fun.dog.gf.bestbuy/drawable/ic_header_pic";
            }
            // Loads through the application-wide Glide instance and caches every image version on
            // disk.
            Glide.with(App.getInstance())
                    .load(noteImageUrl)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(noteImageView);
        } else {
            // No note (creation mode, or no note with this id) shows today's date, empty fields
            // and the default header image. noteImageUrl stays unset, and createNoteFromInput
            // falls back to the same URI.
            setTitleDate(sdf.format(System.currentTimeMillis()));
            titleTv.setText("");
            setTextToUi("");
            Glide.with(App.getInstance())
                    .load("android.resource://fun.dog.gf.bestbuy/drawable/ic_header_pic")
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(noteImageView);
        }
    }

    private void setTitleDate(String date) {
        // The formatted date becomes the action bar title rather than any field of the note.
        setActionBarTitle(date);
    }

    /**
     * Formatting textview for current formatting language
     *
     * @param text maybe markdown or other
     */
    public void setTextToUi(String text) {
        // Keeps the cursor where it was once the text is replaced. It is clamped because the new
        // text may be shorter.
        final int cursor_cached = _hlEditor.getSelectionStart();
        _hlEditor.setText(text);
        // If the cached cursor is 50 and the new text has 20 characters, the cursor moves to 19.
        // If the new text is empty, the result is -1, which the next line raises to 0.
        int newCursorLocation = cursor_cached > _hlEditor.length() ? _hlEditor.length() - 1 : cursor_cached;
        // This also covers getSelectionStart returning -1 when the editor had no selection.
        newCursorLocation = newCursorLocation < 0 ? 0 : newCursorLocation;
        _hlEditor.setSelection(newCursorLocation);
        applyTextFormat();
    }

    public void applyTextFormat() {
        // Always applies the markdown format and installs its highlighter on the editor.
        _textFormat = TextFormat.getFormat(R.id.action_format_markdown, getActivity());
        _hlEditor.setHighlighter(_textFormat.getHighlighter());
    }

    /**
     * check if the data you entered is correct
     *
     * @return true if it is correct
     */
    private boolean checkInput() {
        return checkTitle();
    }

    private boolean checkTitle() {
        boolean result = false;
        // On an empty title the result stays false: focus moves to the title and a toast is shown,
        // but no error is set on the layout.
        if (isEmpty(titleTv)) {
            titleTv.requestFocus();
            Toast.makeText(getActivity(), "Title is empty", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
            mTitleInput.setError(null);
        }
        return result;
    }

    private boolean isEmpty(TextInputEditText et) {
        // Treats both an empty string and a null text as empty.
        return TextUtils.isEmpty(et.getText().toString());
    }

    private void submit() {
        // Hides the keyboard before validating, so the toast is not hidden behind it.
        KeyboardUtil.hideKeyboardFrom(getActivity(), getView());
        if (checkInput()) {
            if (mListener != null) {
                // Creation mode reports the new note and stays on screen. Change mode reports the
                // changed note and then leaves through the activity's back handling.
                switch (mMode) {
                    case MODE_CREATION:
                        mListener.onNoteCreated(createNoteFromInput());
                        break;
                    case MODE_CHANGE:
                        // Nothing is saved before the note has loaded, or when no note has the id.
                        if (mNote == null) break;
                        mListener.onNoteChanged(createNoteFromInput());
                        getActivity().onBackPressed();
                        break;
                }
            }
        }
    }

    /**
     * Creation mode starts a new Note stamped with the current time, with both show flags stored
     * as the int form of false. Change mode edits the loaded note in place, so the view model's
     * object changes before the listener receives it.
     */
    private Note createNoteFromInput() {
        if (mMode == MODE_CREATION) {
            mNote = new Note();
            mNote.setDate(System.currentTimeMillis());
            mNote.setMustHeaderShow(Constant.booleanToInt(false));
            mNote.setMustWeekShow(Constant.booleanToInt(false));
        }

        mNote.setTitle(titleTv.getText().toString());
        mNote.setText(_hlEditor.getText().toString());
        // This fallback covers creation mode when no picture was chosen, because fillData never
        // set noteImageUrl.
        if (noteImageUrl != null) {
            mNote.setImageUrl(noteImageUrl);
        } else {
            mNote.setImageUrl("android.resource://fun.dog.gf.bestbuy/drawable/ic_header_pic");
        }
        return mNote;
    }

    public void setPicture(String url) {
        // Keeps the URL so the next save writes it into the note, even though nothing is saved
        // yet.
        noteImageUrl = url;
        Glide.with(App.getInstance())
                .load(noteImageUrl)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(noteImageView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; otherwise attaching throws a
        // RuntimeException naming the context.
        if (context instanceof OnEditNoteFragmentInteractionListener) {
            mListener = (OnEditNoteFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnEditNoteFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops callbacks to a detached activity; every use checks for
        // null.
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The picture button asks the host to pick an image; the result is expected back
            // through setPicture.
            case R.id.fab_pic:
                if (mListener != null) {
                    mListener.onPicFabClick();
                }
                break;
            case R.id.iv_arrow_btn:
                onArrowClick();
                break;
        }
    }

    /**
     * Closes the speed dial first so it does not overlap the sliding tools panel.
     */
    private void onArrowClick() {
        if (mSpeedDialView != null){
            if (mSpeedDialView.isOpen()){
                mSpeedDialView.close();
            }
        }
        if (isToolsOpen) {
            // Closing: moves the panel back to translationY 0 over 300 ms and turns the arrow from
            // -180 to -360 degrees around its centre.
            ObjectAnimator va = ObjectAnimator.ofFloat(mEditToolsView, "translationY", 0);
            va.setDuration(300);
            va.start();
            RotateAnimation anim = new RotateAnimation(-180.0f, -360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(300);
            anim.setInterpolator(new LinearInterpolator());
            // Fill-after keeps the arrow at its final angle instead of snapping back when the
            // animation ends.
            anim.setFillAfter(true);
            anim.setFillEnabled(true);
            arrowBtnIv.startAnimation(anim);
            isToolsOpen = false;
        } else {
            // Opening: moves the panel up by 420 px over 500 ms and turns the arrow from -360 back
            // to -180 degrees.
            ObjectAnimator va = ObjectAnimator.ofFloat(mEditToolsView, "translationY", -420);
            va.setDuration(500);
            va.start();
            RotateAnimation anim = new RotateAnimation(-360.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(500);
            anim.setInterpolator(new LinearInterpolator());
            anim.setFillAfter(true);
            anim.setFillEnabled(true);
            arrowBtnIv.startAnimation(anim);
            isToolsOpen = true;
        }
    }

    public CoordinatorLayout getConstraintLayout() {
        return constraintLayout;
    }

    public EditToolsView getEditToolsView() {
        return mEditToolsView;
    }

    /**
     * Called by the tools view once an action is chosen. It toggles the panel through
     * onArrowClick, which closes it when open, then shows the keyboard on the editor to continue
     * typing.
     */
    @Override
    public void onActionSelected() {
        onArrowClick();
        KeyboardUtil.showKeyboard(getActivity(), _hlEditor);
    }

    private void customizeActionBar(){

    }

    /**
     * Implemented by the host activity. The fragment only reports clicks and finished notes
     * through it; saving and picking images happen on the host's side.
     */
    public interface OnEditNoteFragmentInteractionListener {
        void onPicFabClick();
        void onLocationClick();
        void onNoteCreated(Note note);
        void onNoteChanged(Note note);
    }
}
