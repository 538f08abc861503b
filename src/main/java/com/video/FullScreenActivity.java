/*
 * Records the camera while a bundled backing track plays, and shows karaoke lyrics timed from the
 * text events of an asset MIDI file. eventManipulate turns those events into per-line wait and
 * duration lists before the lyric task starts. ShowLyricsAsyncTask walks the lines on a background
 * thread and hands each one to the UI thread, which runs a countdown wheel and then highlights the
 * line character by character. The background loop waits for the isLyricsShowing flag before
 * moving on, and isResume gates every loop, timer and recording start. When the track ends or Done
 * is tapped, recording stops and PlayVideoActivity opens with the camera file path.
 */
package com.video;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.leff.midi.MidiFile;
import com.leff.midi.MidiTrack;
import com.leff.midi.event.MidiEvent;
import com.leff.midi.event.meta.TextualMetaEvent;
import com.tc.Imagine.R;
import com.video.bean.VideoPart;
import com.video.util.AppConstants;
import com.video.util.ProgressWheel;
import com.video.voice.recongnition.VoiceDetection;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;

public class FullScreenActivity extends Activity implements DemoCameraFragment.Contract {

	DemoCameraFragment frag = null;
	FrameLayout framLayout;
	VideoPart mVideoPart;
	Handler mHandler = new Handler();
	
	/**
	 * Set true in onResume and false in mixVideoFiles and onDestroy; the lyric loop, countdown,
	 * wheel timer and startVideo all check it, so clearing it winds them down.
	 */
	volatile boolean isResume;
	private VoiceDetection voice; 

	private MediaPlayer mediaPlayer;
	LinearLayout mShowLyricsFirstLineLayout;
	LinearLayout mShowLyricsSecondLineLayout;
	/**
	 * Handshake between the highlight thread and changeTextColor: the thread sets it before
	 * scheduling one character and waits until the UI runnable clears it, so characters are
	 * scheduled strictly one at a time.
	 */
	volatile boolean showNext;
	private String mOutPutDir = AppConstants.ROOT_DIR + "/output.mp4"; 
			   
	private ProgressDialog dialog;
	private VideoView mVideoView;
	private boolean isInFocus = false;
	CountDownTimer countDownTimer;
	private ProgressWheel mProgressWheel;
	private TextView mTextField;
	

	

	 /**
	  * The lyric task reads mWaitTimeToStartLine and mTimeForLine at each line index, so both
	  * lists need at least as many entries as there are lines here or get throws; the tildes are
	  * shown and highlighted like letters.
	  */
	 String[] mLyrics =	{"Imagine there's no heaven",
						"It's easy if you try~",
						"No hell below us",
						"Above us only sky~",
						"Imagine all the  people~~",
						"Living for to day~~~~",
						"Imagine there's no coun~tries",
						"It isn't hard to do~",
						"Nothing to kill or die~for",
						"And no religion too~",
						"Imagine all the people~~",
						"Living life in peace",
						"You~~~~~may say~~~",
						"I'm a dreamer",
						"But I'm not the only one",
						"I hope some day~~~",
						"You'll join us~~",
						"And the world~~~",
						"Will be as one",
						"Imagine no possessions",
						"I wonder if you can~",
						"No need for greed or hun~ger",
						"A brother hood of man ~",
						"Imagine all the people~~",
						"Sharing all the world",
						"You~~~~~~may say~~~",
						"I'm a dreamer",
						"But I'm not the only one",
						"I hope some day~~~",
						"You'll join us~~",
						"And the world~~~",
						"Will live as one"};

	

	/**
	 * Per-line delay before highlighting starts, taken from the delta of each slash or backslash
	 * text event divided by 3.
	 */
	private ArrayList<Integer> mWaitTimeToStartLine;
	/**
	 * Per-line highlight duration, the scaled sum of the syllable event deltas that precede a
	 * break.
	 */
	private ArrayList<Integer> mTimeForLine;
	
	static final int mStartTime = 54 * 1000; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		/* KEEP THE SCREEN ON WHILE THIS SCREEN SHOWS */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.full_screen);
		frag = (DemoCameraFragment) getFragmentManager().findFragmentById(
				R.id.camera_preview);
		framLayout = (FrameLayout) findViewById(R.id.cameraFrame);
		mShowLyricsFirstLineLayout = (LinearLayout) findViewById(R.id.lyrics_layout_first_line);
		mShowLyricsSecondLineLayout = (LinearLayout) findViewById(R.id.lyrics_layout_second_line);
		mDoneTextView = (TextView) findViewById(R.id.done_btn);
		mTextField = (TextView) findViewById(R.id.chronometer_text);
		
		mTextField.setVisibility(View.INVISIBLE);
		frag.lockToLandscape(true);
	
		mVideoView = (VideoView) findViewById(R.id.VideoView);
		
		// Must run before the lyric task posted below, because onProgressUpdate reads the two
		// timing lists it fills.
		eventManipulate();

		try {
			// The track starts here at once, while recording and lyrics start from the runnable
			// posted 1.5 s later.
			mediaPlayer = MediaPlayer.create(this, R.raw.vid1);
			try {
				mediaPlayer.prepare();
			} catch (Exception e) {
			}
			mediaPlayer.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		initProgressView();
		
		// The end of the track finishes the session the same way the Done button does.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mixVideoFiles();
			}
		});
		
		framLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startVideo();
			}
		});
		mDoneTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				mixVideoFiles();
			}
		});
		
		// onProgressUpdate subtracts this same 1500 ms from the first line's wait to make up for
		// the delay.
		mHandler.postDelayed(new Runnable() {
			public void run() { 
				new ShowLyricsAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				startVideo();
			}
		}, 1500);
	}
	
	
	public void stopCamera(){
		try {
			if(isResume && ((dialog != null && !dialog.isShowing()) || dialog == null)){
				framLayout.setVisibility(View.VISIBLE);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						boolean pauseCamera = framLayout.getVisibility() == View.VISIBLE ;
					}
				});
			}
		} catch (Exception e) {
		}
	}
	
	
     void initProgressView(){
    	 mProgressWheel =  (ProgressWheel) findViewById(R.id.pw_spinner);
    	 mProgressWheel.setBarColor(getResources().getColor(R.color.transparent_90));
    	 mProgressWheel.setCircleColor(getResources().getColor(R.color.orenge));
    	 mProgressWheel.setRimColor(getResources().getColor(R.color.orenge));
    	 mProgressWheel.setRimWidth(18);
    	 mProgressWheel.setBarWidth(18);
    	 mProgressWheel.animate();
    	 mProgressWheel.setVisibility(View.INVISIBLE);
    	 mProgressWheel.setBarLength(0);
    	 mProgressWheel.setContourColor(getResources().getColor(R.color.transparent_90));
     }
     
	public void startCamera(){
		try {
			if(isResume && ((dialog != null && !dialog.isShowing()) || dialog == null)){
				framLayout.setVisibility(View.VISIBLE);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						boolean pauseCamera = framLayout.getVisibility() == View.VISIBLE ;
						if(pauseCamera && mVideoPart != null){
						}
					}
				});
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Playback and recording stop on the calling thread; the rest is posted so it runs on the main
	 * thread. Clearing isResume lets the lyric loop and timers stop before the next screen opens
	 * with the camera file path.
	 */
	void mixVideoFiles() {
		try {
			mVideoView.stopPlayback();
			frag.stopRecording();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if(voice != null) { voice.stop(); }
					isResume = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					Intent audioPlayIntent = new Intent(FullScreenActivity.this, PlayVideoActivity.class);
					audioPlayIntent.putExtra("Video_path", frag.mCameraHost.getVideoFilePath()); 
					audioPlayIntent.putExtra("FROM", false); 
					startActivity(audioPlayIntent);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	class ShowLyricsAsyncTask extends AsyncTask<Void, Integer, Void> {

		private int delta = 0;

		@Override
		protected Void doInBackground(Void... params) {
			// Each line waits, polling every 100 ms, until changeTextColor sets isLyricsShowing or
			// the screen stops being resumed; while not resumed, lines are skipped without waiting,
			// which runs the loop out.
			for (int i = 0; i < mLyrics.length; i++) {
				// The flag is reset before publishing, so a true value left by the previous line
				// cannot release this one early.
				if(isResume){
					isLyricsShowing = false;
					publishProgress(i);
					while (!isLyricsShowing && isResume) {
						try {
							Thread.sleep(100);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(final Integer... values) {
			if (values == null || values[0] == null)
				return;
			super.onProgressUpdate(values);
			// Shows the current line in white in the first row and the next line in gray in the
			// second; on the last line the second row keeps its old text.
			shoLine(mLyrics[values[0]]);
			if (mLyrics.length > values[0] + 1) {
				showSecondLine(mLyrics[values[0] + 1]);
			}
			int time = mWaitTimeToStartLine.get(values[0]);

			// With 32 lines, indices 0 to 16 are shortened by 18 ms per index and floored at 1;
			// e.g. index 10 with a 900 ms wait gives 900 - 180 = 720. Later lines use the raw
			// wait.
			if (mLyrics.length / 2 < values[0]) {
			} else {
				delta = 18 * values[0];
				time = mWaitTimeToStartLine.get(values[0]) - delta;
				if (time <= 0) {
					time = 1;
				}
			}

			// This runs after the floor of 1, so the first line's wait can drop below zero.
			if (values[0] == 0) {
				time = time - 1500; // Added manual delay;
			}
			// The countdown and the wheel span the same wait as the posted highlight, so
			// highlighting starts as the wheel completes.
			showCircleAnimation(360, time);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(isResume){
						shoLineWithColorChange(mLyrics[values[0]], mTimeForLine.get(values[0]));
					}
				}
			}, time);
		}
	}

	/**
	 * Set by changeTextColor on the UI thread once the whole line is highlighted, and polled by
	 * the background loop, hence volatile.
	 */
	volatile boolean isLyricsShowing = false;

	ArrayList<VideoPart> mRecordVideoPart = new ArrayList<>();
	
	 

	@Override
	protected void onResume() {
		super.onResume();
		isResume = true;
		// startVideo checks isRecording, so this attempt, the 1.5 s one from onCreate and a frame
		// tap start recording at most once.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				startVideo();
			}
		}, 2000);
	}
	
	void startVideo(){
		try {
			if (!frag.isRecording() && isResume) {
				frag.record();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("onStop()", "onStop()");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag stops the wheel timer, the countdown and the lyric loop, which would
		// otherwise keep touching views.
		isResume = false;
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		Log.e("onDestroy", "onDestroy");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.d("onWindowFocusChanged", "FOCUS = " + hasFocus);
		isInFocus = hasFocus;
	}
	
	@Override
	public void setSingleShotMode(boolean mode) {
	}

	@Override
	public boolean isSingleShotMode() {
		return (false);
	}
	
	/**
	 * Toggles recording: a running recording stops, otherwise a new one starts.
	 */
	public void takePicture(View v) {
		try {
			if (frag.isRecording()) {
				frag.stopRecording();
			} else {
				frag.record();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Per-character views of the current first line, kept so changeTextColor can recolor and
	 * re-add them.
	 */
	TextView[] textView;

	/**
	 * One TextView per character lets each letter be colored on its own; the array is rebuilt, so
	 * colors from the previous line don't carry over.
	 */
	void shoLine(String line){
		mShowLyricsFirstLineLayout.removeAllViews();
		textView = new TextView[line.length()];
		for (int i = 0; i < line.length(); i++) {
			Character s = line.charAt(i);
			TextView text = new TextView(FullScreenActivity.this);
			text.setText(s + "");
			text.setTextColor(Color.WHITE);
			text.setTypeface(text.getTypeface(), Typeface.BOLD);
			text.setTextSize(20);
			textView[i] = text;
			mShowLyricsFirstLineLayout.addView(text);
		}
	}
	
	void showSecondLine(String line){
		mShowLyricsSecondLineLayout.removeAllViews();
		for (int i = 0; i < line.length(); i++) {
			Character s = line.charAt(i);
			TextView text = new TextView(FullScreenActivity.this);
			text.setText(s + "");
			text.setTextColor(Color.GRAY);
			text.setTypeface(text.getTypeface(), Typeface.BOLD);
			text.setTextSize(20);
			mShowLyricsSecondLineLayout.addView(text);
		}
	}
	
	
	int waitTime = 0;
	/**
	 * The thread schedules one character per changeTextColor call, each delayed by time / length;
	 * e.g. 20 characters over 4000 ms means a step every 200 ms after the previous one is shown.
	 */
	void shoLineWithColorChange(final String line, final int time){
		
		new Thread(new Runnable() {
            public void run() {
            	if(textView != null){
            		for (int i = 0; i < line.length();) {
            			if (!showNext) {
            				showNext = true;
            				changeTextColor(i, time, line);
            				i++;
            			}
            		}
               }
             }
	 	}).start();
	}
	
	/**
	 * Collects the characters highlighted so far; when it equals the whole line, the line counts
	 * as finished.
	 */
	String showingLineText = "";

	/**
	 * Highlights the first line up to character j after a delay of time / line length.
	 */
	void changeTextColor(final int j, final int time, final String line) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					// The same TextView objects are added back below, and a view that still has a
					// parent can't be added again, so the layout is emptied first.
					mShowLyricsFirstLineLayout.removeAllViews();
					String s = "";
					if(j < textView.length){
						TextView text = textView[j];
						if(text != null && text.getText() != null){
							s = text.getText().toString();
						}
					}
					
					showingLineText += s;
					for (int i = 0; i < textView.length; i++) {
						TextView text = textView[i];
						// Characters 0 to j turn orange; the rest keep their current color.
						if (j >= i) {
							text.setTextColor(getResources().getColor(R.color.orenge));
						}
						text.setTextSize(20);
						mShowLyricsFirstLineLayout.addView(text);
					}

					if (line.equals(showingLineText)) {
						isLyricsShowing = true;
						showingLineText = "";
						waitTime = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Cleared even after an exception, so the highlight thread can schedule the next
				// character.
				showNext = false;
			}
		}, time / line.length());
	}
	
	TextView mDoneTextView ;

	/**
	 * Writes mOutPutDir from the camera file and the original file, read frame by frame in step,
	 * with the recorder sized to the camera frames. On any failure mOutPutDir falls back to the
	 * camera path.
	 */
	void mixVideo(final String cameraFilePath, final String orginalFilePath, List<VideoPart> mixDuration) {

		try {
			File outputFile = new File(mOutPutDir);
			if (outputFile.exists()) {
				try {
					// A previous output is removed before the recorder opens the same path.
					outputFile.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			FFmpegFrameGrabber grabber, orginalGrabber;
			grabber = FFmpegFrameGrabber.createDefault(cameraFilePath);

			orginalGrabber = FFmpegFrameGrabber.createDefault(orginalFilePath);

			grabber.start();
			orginalGrabber.start();

			FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(outputFile, grabber.getImageWidth(), grabber.getImageHeight(), 1);
			recorder.setFormat("mp4");
			recorder.setFrameRate(grabber.getFrameRate());
			recorder.setSampleRate(grabber.getSampleRate());
			recorder.start();

			Frame frame, orFrame;
			
			// With at most one part, every written frame comes from the original, one per camera
			// frame, until the camera file runs out.
			if(mixDuration.size() <= 1){
				while ((frame = grabber.grabFrame()) != null) {
					orFrame = orginalGrabber.grabFrame();
					recorder.record(orFrame);
				}
			}else {
				int grabSTart = 0;
				// grabSTart counts camera frames across all parts. Part times in ms become frame
				// indices at the original's rate; e.g. 2000 to 5000 ms at 30 fps covers frames 60
				// to 150. The last part keeps reading until the camera file ends.
				for (int i = 0; i < mixDuration.size(); i++) {
					float od = (float) mixDuration.get(i).getStartTime() / 1000;
					float ed = (float) mixDuration.get(i).getEndTime() / 1000;
					int startFrame = (int) (orginalGrabber.getFrameRate() * od);
					int endFrame = (int) (orginalGrabber.getFrameRate() * ed);
							
					// Inside a part the original's frames are used, elsewhere the camera's
					while (( grabSTart <= endFrame || i == mixDuration.size()-1) && (frame = grabber.grabFrame()) != null) {
						orFrame = orginalGrabber.grabFrame();
						
						if(grabSTart >= startFrame && grabSTart <= endFrame){
							recorder.record(orFrame);
						}else {
							recorder.record(frame);
						}
						grabSTart ++;
					}
				}
			}
			recorder.stop();
			grabber.stop();
			orginalGrabber.stop();
	
		} catch (Exception e) {
			e.printStackTrace();
			mOutPutDir = cameraFilePath;
		} finally {
			File file = new File(cameraFilePath);
			try {
				file.exists();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	 /**
	  * Not cancelable; startCamera and stopCamera act only while no dialog is showing.
	  */
	 void showProgressDialog(){
		 dialog = new ProgressDialog(FullScreenActivity.this);
		 dialog.setMessage("Please wait.");
		 dialog.setCancelable(false);
		 dialog.show();
	 }
	 
	 void closeDialog(){
		 if(dialog != null && dialog.isShowing()){
			 dialog.dismiss();
		 }
	 }
	 
	void showCircleAnimation(final int angle, int timeSchedule){

		try {
			
			mProgressWheel.setProgress(0);
			final Timer timer = new Timer();

			// Shows whole seconds left and cancels itself on the first tick after the screen stops
			// being resumed.
			countDownTimer = new CountDownTimer(timeSchedule, 1000) {
				public void onTick(long millisUntilFinished) {
					if(isResume)
						mTextField.setText(""+ millisUntilFinished / 1000);
					else {
						countDownTimer.cancel();
					}
			    }
			    public void onFinish() {
			    	mTextField.setText("0");
			    }
			 }; 
			 countDownTimer.start();
			 
			// The wheel steps 360 times over the schedule, at least 1 ms apart; e.g. 3600 ms gives
			// a 10 ms period. Once not resumed the timer stops at its next step.
			final long time = timeSchedule / 360;
			Log.e("timeSchedule", time + " Time" + timeSchedule);
			mProgressWheel.setVisibility(View.VISIBLE);
			mTextField.setVisibility(View.VISIBLE);
			timer.schedule(new TimerTask() {
				int progress = 0;

				@Override
				public void run() {
					// TimerTask runs on the Timer's own thread, so view changes go through the UI
					// thread.
					FullScreenActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (isResume) {
								progress++;
								// After angle steps the timer ends and the wheel and countdown are
								// hidden until the next line.
								if (progress > angle) {
									timer.cancel();
									mProgressWheel.setVisibility(View.INVISIBLE);
									mTextField.setVisibility(View.INVISIBLE);
								} else {
									mProgressWheel.incrementProgress();
								}
							} else {
								timer.cancel();
							}
						}
					});
					
				}
			}, 0, time > 0 ? time : 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads track 1 of song.kar from assets. Text events without a slash or backslash are
	 * syllables, whose deltas divided by 2.6 add up to the current line's duration. An event with
	 * either character marks a line start: its delta divided by 3 becomes that line's wait, and
	 * the duration so far is closed off. E.g. syllable deltas 260 and 520 give 100 + 200 = 300 ms.
	 */
	void eventManipulate(){
		InputStream input = null;
		try {
			input = getAssets().open("song.kar");
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		MidiFile mf;

		try {
			mf = new MidiFile(input);
		} catch (IOException e) {
			System.err.println("Error parsing MIDI file:");
			e.printStackTrace();
			// On a parse error both timing lists stay unset.
			return;
		}

		MidiTrack t1 = mf.getTracks().get(1);
		Iterator<MidiEvent> it = t1.getEvents().iterator();

		mWaitTimeToStartLine = new ArrayList<Integer>();
		mTimeForLine = new ArrayList<Integer>();
		long evnt = 0;
		while (it.hasNext()) {
			MidiEvent e = it.next();
			if (e instanceof TextualMetaEvent) {
				TextualMetaEvent te = (TextualMetaEvent) e;

				if (!(te.getText().contains("/") || te.getText().contains("\\"))) {
					// The compound assignment truncates the running sum to a whole number at each
					// step.
					evnt += te.getDelta() / 2.6;
				} else {
					mWaitTimeToStartLine.add((int)(te.getDelta() / 3 ));
					// A duration is stored at a break only when positive, and the final sum is
					// appended after the loop. So when no syllables precede the first break, index
					// i holds the syllables that follow break i.
					if (evnt > 0) {
						mTimeForLine.add((int)evnt);
					}
					evnt = 0;
				}
			}
		}
		mTimeForLine.add((int)evnt);
		Log.e("TextualMetaEvent", mWaitTimeToStartLine.toString() );
		Log.e("TextualMetaEvent Time", mTimeForLine.toString() );
	}
}
