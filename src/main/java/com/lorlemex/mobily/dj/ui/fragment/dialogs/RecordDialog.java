/*
 * Records microphone audio to a WAV file, plays it back with a seek bar, and hands a named,
 * renamed copy to a listener. Turning the record toggle on builds a recorder that writes a temp
 * file under the notebook directory on external storage and starts a one-second Rx timer; turning
 * it off stops both and, if a recording was running, swaps the record panel for the save panel.
 * Playback reads that same temp file through a fresh MediaPlayer, starting at the fraction held in
 * soundPositionPersent, while a java.util.Timer pushes position updates to the seek bar on the UI
 * thread. Save renames the temp file to a timestamped name and reports it; dismiss and
 * onDestroyView stop recorder and player, and dismiss also deletes the temp files.
 */
package com.lorlemex.mobily.dj.ui.fragment.dialogs;

import android.media.AudioFormat;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.lorlemex.mobily.dj.R;
import com.lorlemex.mobily.dj.app.App;
import com.lorlemex.mobily.dj.ui.views.markor.util.AppSettings;
import com.lorlemex.mobily.dj.util.KeyboardUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.Timed;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import omrecorder.AudioRecordConfig;
import omrecorder.OmRecorder;
import omrecorder.PullTransport;
import omrecorder.PullableSource;
import omrecorder.Recorder;

public class RecordDialog extends DialogFragment implements View.OnClickListener {

	public final static String RECORD_PATH_KAY = "record path";
	public final static String RECORD_TIME_KAY = "record time";

	public final static int PERMISSION_RECORD_AND_WRITE = 1001;

	private static final String TEMP_RECORD_NAME = "temp.wav";
	/**
	 * String form of the external storage root, computed once when the class is initialized.
	 */
	private static final String EXTERNAL_STORAGE_PATH = "" + Environment.getExternalStorageDirectory();

	private Button setSettingsBtn, cancelSettingsBtn;
	private ToggleButton tbRecord, tbPlay;
	private ConstraintLayout recCL, saveRecCl;
	private EditText titleTv;
	private SeekBar sbRecord;
	private TextInputLayout mTitleInput;
	private TextView tvTimer, tvRecordTime;

	private long recordTime;
	private String recordPath;
	/**
	 * Set in initFields; every recording and playback path is built from it, so it is null until
	 * onCreateView has run.
	 */
	private String VOICE_PACKAGE_PATH;
	private String VOICE_PACKAGE_NAME;
	private String changeRecordName = "change_temp.wav";
	private String timerFormat = "%02d:%02d:%02d";

	private Recorder recorder;

	private Disposable timerDisposable;

	private MediaPlayer mediaPlayer;

	private OnRecordFragmentInteractionListener onRecordFragmentInteractionListener;
	/**
	 * True between startRecord and stopRecord; it decides whether unchecking the record toggle
	 * opens the save panel and whether stopRecording runs.
	 */
	private boolean recorderIsStarted = false;

	public interface OnRecordFragmentInteractionListener {
		void saveWavPath(String name, String path);
	}

	/**
	 * Fraction of the duration, from 0.0 to 1.0, where the next playback starts; set when a
	 * seek-bar drag ends and reset to 0 on completion.
	 */
	private double soundPositionPersent = 0.0;

	public static RecordDialog newInstance() {
		RecordDialog dialog = new RecordDialog();

		return dialog;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	public void setSettingsInteractionListener(OnRecordFragmentInteractionListener listener) {
		this.onRecordFragmentInteractionListener = listener;
	}

	private String wavName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflates with the application context instead of the supplied inflater, so views take
		// the application's theme rather than the dialog's.
		inflater = LayoutInflater.from(App.getInstance().getApplicationContext());
		View view = inflater.inflate(R.layout.dialog_record, container, false);
		if (getDialog() != null && getDialog().getWindow() != null) {
			getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
			// requestFeature must run before the dialog's content view is set, which
			// DialogFragment does after onCreateView.
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		// Back and outside touches do not close the dialog, so leaving goes through the buttons
		// and the cleanup in dismiss.
		setCancelable(false);
		getData();
		findViews(view);
		// Paths must be set before listeners can start a recording or playback.
		initFields();
		setListeners();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
	}

	private void getData() {
		getArguments();
	}

	private void findViews(View view) {
		tbRecord = view.findViewById(R.id.tb_record);
		tvTimer = view.findViewById(R.id.tvTimer);
		recCL = view.findViewById(R.id.cl_rec);
		saveRecCl = view.findViewById(R.id.cl_save_rec);
		titleTv = view.findViewById(R.id.et_record_name);
		tbPlay = view.findViewById(R.id.tb_play);
		tvRecordTime = view.findViewById(R.id.tv_record_time);
		sbRecord = view.findViewById(R.id.sb_record);
		cancelSettingsBtn = view.findViewById(R.id.btn_settings_cancel);
		setSettingsBtn = view.findViewById(R.id.btn_settings_save);
	}

	private void initFields() {
		VOICE_PACKAGE_NAME = new AppSettings(getContext()).getNotebookDirectoryAsStr();
		VOICE_PACKAGE_PATH = EXTERNAL_STORAGE_PATH + "/" + VOICE_PACKAGE_NAME;
	}

    private void setListeners() {

        // On uncheck, playback stops and the save panel opens only if a recording was running;
        // stopRecord then finishes the file.
        tbRecord.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked) {
				startRecord();
			} else {
				if (recorderIsStarted) {
					if (mediaPlayer != null) {
						mediaPlayer.stop();
					}
					openRecord();
				}
				stopRecord();
			}
		});
        tbPlay.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked) {
				playWavFile(VOICE_PACKAGE_PATH + "/" + TEMP_RECORD_NAME);
			} else if (!isChecked) {
				pauseMediaplayer();
			}
		});

		sbRecord.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				pauseMediaplayer();
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Progress is in milliseconds because playWavFile sets the max to the duration;
				// progress 30000 of max 120000 gives 0.25.
				soundPositionPersent = seekBar.getProgress() * 1.0 / sbRecord.getMax();
				String time = calculatePeriudSaveFile(seekBar.getProgress());
				tvRecordTime.setText(time);
				// Playback resumes only if the play toggle is still checked; it rebuilds the
				// player and seeks to the new fraction.
				if (tbPlay.isChecked()) {
					playWavFile(VOICE_PACKAGE_PATH + "/" + TEMP_RECORD_NAME);
				}
			}
		});
		setSettingsBtn.setOnClickListener(this);
		cancelSettingsBtn.setOnClickListener(this);
	}

	private Timer seekBarChangeTimer;

	protected void playWavFile(String path) {
		// Releasing the previous player and timer first keeps at most one of each alive.
		stopMediaPlayer();
		mediaPlayer = MediaPlayer.create(getActivity(), Uri.parse(path));
		int duration = mediaPlayer.getDuration();

		// A duration of 120000 ms and a fraction of 0.25 start playback at 30000 ms.
		int soundStartPos = (int) (duration * soundPositionPersent);
		mediaPlayer.seekTo(soundStartPos);

		// Unchecking the play toggle also fires its listener, which pauses the player; the
		// position then resets to the start.
		mediaPlayer.setOnCompletionListener(__ -> {
			tbPlay.setChecked(false);
			soundPositionPersent = 0.0;
			sbRecord.setProgress(0);
			String time = calculatePeriudSaveFile(0);
			tvRecordTime.setText(time);
		});
		mediaPlayer.start();
		sbRecord.setMax(duration);

		changeSeekBar();
	}

	private void changeSeekBar() {

		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				// Runs on the timer thread; the position is read here and the UI update is posted
				// to the main thread.
				if (mediaPlayer == null) return;
				try {
					final int currentPosition = mediaPlayer.getCurrentPosition();
					final String timeText = calculatePeriudSaveFile(currentPosition);

					sbRecord.post(() -> {
						if (mediaPlayer != null && mediaPlayer.isPlaying()) {
							sbRecord.setProgress(currentPosition);
							tvRecordTime.setText(timeText);
						} else {
							// Cancels only this TimerTask once playback has stopped or paused; the
							// Timer itself ends in stopMediaPlayer.
							cancel();
						}
					});
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		};
		seekBarChangeTimer = new Timer();
		// First run after 100 ms, then every 100 ms.
		seekBarChangeTimer.schedule(timerTask, 100, 100);
	}

	public void stopMediaPlayer() {
		// Each play starts a new timer, so the last one ends here.
		if (seekBarChangeTimer != null) {
			seekBarChangeTimer.cancel();
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void pauseMediaplayer() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			// Pausing also rewinds to 0, so only soundPositionPersent carries a position into the
			// next playback.
			mediaPlayer.seekTo(0);
			sbRecord.setProgress(0);
		}
	}

	private void openRecord() {
		// Swaps the record panel for the save panel and shows the save button.
		recCL.setVisibility(View.GONE);
		saveRecCl.setVisibility(View.VISIBLE);
		setSettingsBtn.setVisibility(View.VISIBLE);

		recordPath = VOICE_PACKAGE_PATH + "/" + TEMP_RECORD_NAME;
		recordTime = Calendar.getInstance().getTimeInMillis();
	}

	private void startRecord() {
		// Set before anything else so the toggle's uncheck path knows a recording exists.
		recorderIsStarted = true;
		stopPlayer();
		createRecorder();
		recorder.startRecording();
		startTimer();
	}

	private void stopPlayer() {
		stopMediaPlayer();
	}

	private void stopRecord() {
		if (recorder != null) {
			// The recorder is paused before it is stopped; stopRecording, which finishes the file,
			// runs only if a recording was started.
			recorder.pauseRecording();
			if (recorderIsStarted) {
				try {
					recorder.stopRecording();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		stopTimer();
		// Resets the record button to its normal scale after the amplitude animation.
		animateVoice(0);
		recorderIsStarted = false;
	}

	private void startTimer() {
		// interval emits immediately and then every second; the work runs on the io scheduler and
		// results arrive on the main thread, so setText is safe to call.
		Observable<Timed<Long>> timer = Observable.defer(() -> Observable.interval(0, 1, TimeUnit.SECONDS))
				.timeInterval()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
		long startTime = Calendar.getInstance().getTimeInMillis();

		timerDisposable = timer.subscribe(__ -> {
			// Text comes from elapsed wall-clock time since startTime, not from the tick count.
			String text = calculateRecPeriud(startTime);
			tvTimer.setText(text);
		});
	}

	private void stopTimer() {
		if (timerDisposable != null && !timerDisposable.isDisposed()) {
			timerDisposable.dispose();
		}
	}

	public String calculateRecPeriud(long startTime) {
		// Holds whole seconds; 3725 s gives hours 1, minutes 62 - 60 = 2, secs 3725 - 3600 - 120 =
		// 5, so the text is "01:02:05".
		long millis = (Calendar.getInstance().getTimeInMillis() - startTime) / 1000;

		int hours = (int) millis / 60 / 60;
		int minutes = (int) (millis / 60) - 60 * hours;
		int secs = (int) (millis - 60 * 60 * hours - 60 * minutes);

		return String.format(timerFormat, hours, minutes, secs);
	}

	public String calculatePeriudSaveFile(long startTime) {

		// Takes a playback position in milliseconds; 30500 gives 30 s, so the text is "00:00:30".
		long millis = startTime / 1000;

		int hours = (int) millis / 60 / 60;
		int minutes = (int) (millis / 60) - 60 * hours;
		int secs = (int) (millis - 60 * 60 * hours - 60 * minutes);

		return String.format(timerFormat, hours, minutes, secs);
	}

	private void animateVoice(final float maxPeak) {
		// Scales by 1 + peak over 10 ms; createRecorder passes amplitude / 200, so an amplitude of
		// 100 gives scale 1.5.
		tbRecord.animate().scaleX(1 + maxPeak).scaleY(1 + maxPeak).setDuration(10).start();
	}

	private void createRecorder() {
		recorder = OmRecorder.wav(
				new PullTransport.Default(mic(), chunk -> {
					animateVoice((float) (chunk.maxAmplitude() / 200.0));
				}), file());
	}

	@NonNull
	private File file() {
		// The directory is created first so the recorder can create the file inside it.
		createPackageVoice();
		return new File(VOICE_PACKAGE_PATH, TEMP_RECORD_NAME);
	}

	private void createPackageVoice() {
		File file = new File(EXTERNAL_STORAGE_PATH, VOICE_PACKAGE_NAME);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	private PullableSource mic() {
		// 16-bit PCM mono at 44100 Hz from the microphone source.
		return new PullableSource.Default(
				new AudioRecordConfig.Default(
						MediaRecorder.AudioSource.MIC, AudioFormat.ENCODING_PCM_16BIT,
						AudioFormat.CHANNEL_IN_MONO, 44100
				)
		);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_settings_cancel:
				dismiss();
				break;
			case R.id.btn_settings_save:
				KeyboardUtil.hideKeyboardFrom(getActivity(), getView());
				if (checkInput()) {
					// The millisecond timestamp gives each save its own file name.
					changeRecordName = "wav_" + System.currentTimeMillis() + ".wav";
					wavName = titleTv.getText().toString();
					// The result of renameTo is not checked; the listener gets the new path either
					// way.
					new File(VOICE_PACKAGE_PATH, TEMP_RECORD_NAME).renameTo(new File(VOICE_PACKAGE_PATH, changeRecordName));
					// The dismiss that follows deletes temp.wav, which by now has been renamed, so
					// the saved file stays.
					notifySaveWavPath(wavName, VOICE_PACKAGE_PATH + "/" + changeRecordName);
				}
				break;
		}
	}

	private boolean checkInput() {
		return checkTitle();
	}

	private boolean checkTitle() {
		boolean check = true;

		if (isEmpty(titleTv)) {
			check = false;
			titleTv.setError("Name field is mandatory");
		} else {
			titleTv.setError(null);
		}
		return check;
	}

	private boolean isEmpty(EditText etText) {
		return TextUtils.isEmpty(etText.getText().toString());
	}

	private void notifySaveWavPath(String name, String path) {
		if (onRecordFragmentInteractionListener != null) {
			onRecordFragmentInteractionListener.saveWavPath(name, path);
		}
		// The dialog closes even when no listener is set.
		dismiss();
	}

	private void deleteTempFile() {
		new File(VOICE_PACKAGE_PATH + "/" + TEMP_RECORD_NAME).delete();
		// Deletes only the literal change_temp.wav, the field's initial name, so timestamped saves
		// are untouched.
		new File(VOICE_PACKAGE_PATH + "/change_temp.wav").delete();
	}

	@Override
	public void dismiss() {
		// Player and recorder stop before the temp files are deleted, so neither is still using a
		// file.
		stopPlayer();
		stopRecord();
		deleteTempFile();
		super.dismiss();
	}

	/**
	 * Rotating or finishing the activity tears the dialog down without dismiss, so recording and
	 * playback end here too.
	 */
	@Override
	public void onDestroyView() {
		stopPlayer();
		stopRecord();
		super.onDestroyView();
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// Committing a fragment after state is saved throws IllegalStateException, so the dialog
		// is not shown in that case.
		if (manager.isDestroyed() || manager.isStateSaved()) {
			return;
		}
		super.show(manager, tag);
	}
}
