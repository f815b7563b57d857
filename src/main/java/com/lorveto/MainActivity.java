/*
 * Main screen. It creates the shared MediaPlayer, fills the ringtone list adapter, ties a volume
 * seek bar to the music stream and answers ad callbacks from WAMS. onCreate initializes WAMS and
 * then calls init. init replaces any earlier player with a new one, which CustomListAdapter uses
 * through the static fields mMediaPlayer, mPlayingPosition and currentPlayingRingtoneID. A
 * ContentObserver keeps the seek bar in step with the stream volume until onDestroy. Back presses
 * and interstitial closes together decide when the activity finishes, and wamsShouldExit records
 * that an exit was requested.
 */
package com.lorveto;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends WAMSActivity {

	/**
	 * -1 can never be an adapter position, so it marks that no row is playing.
	 */
	public static final int NOT_PLAYING = -1;
	/**
	 * The adapter position of the playing row, written by CustomListAdapter and reset here in
	 * init.
	 */
	public static int mPlayingPosition;

	private static boolean checkFsWritable() {
		// Checks whether the DCIM directory exists or can be created, and is writable.
		String directoryName = Environment.getExternalStorageDirectory().toString() + "/DCIM";
		File directory = new File(directoryName);
		if (!directory.isDirectory()) {
			if (!directory.mkdirs()) {
				return false;
			}
		}
		return directory.canWrite();
	}

	/**
	 * Kept static so the adapter can reach it. It is released only in init and in onStop when the
	 * activity is finishing.
	 */
	public static MediaPlayer mMediaPlayer = null;

	ArrayList<RingtoneItem> listOfRingtonesAndLinks = new ArrayList<>();
	public static CustomListAdapter cla;
	public static String currentPlayingRingtoneID;

	ProgressDialog dialog;
	RecyclerView listOfRingtones;
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	FillListWithItemsTask fillListWithItemsTask;

	RelativeLayout rlAdViewHolder;

	boolean isInActivity;
	boolean filledWithNativeAds;
	boolean fillingListOnCreateStarted;
	boolean nativeAdsAvailable;

	SeekBar volumeSeekbar = null;
	AudioManager audioManager = null;

	/**
	 * Set by the adapter when a settings button is tapped, and cleared in onResume.
	 */
	public static boolean isLockedForSettingsPressed;

	/**
	 * Set when back asks for an exit interstitial, so the close callback knows to finish.
	 */
	boolean wamsShouldExit = false;

	SettingsContentObserver settingsContentObserver;

	private static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();

		if (activeNetworkInfo != null) { // connected to the internet
			return activeNetworkInfo.isConnected();
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Hardware volume keys then adjust the music stream, the same stream the seek bar
		// controls.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setContentView(R.layout.activity_main);

		WAMS.getInstance().init(this, this);

		init();
	}

	void init() {
		settings = getSharedPreferences("izzy_ringtones", MODE_PRIVATE);
		editor = settings.edit();

		// Any earlier player, kept when an earlier activity stopped without finishing, is released
		// and a fresh player is created. The position is reset so no row shows as playing.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mMediaPlayer = new MediaPlayer();
		mPlayingPosition = NOT_PLAYING;

		int versionCodeNew = BuildConfig.VERSION_CODE; // trenutna verzija koda koja dolazi u novom update-u
		// jel aplikacija prvi put startovana
		boolean prviPut = settings.getBoolean("PrviPut", true);

		// The alarm is started and the current version code stored when PrviPut is still true. It
		// also runs when the stored versionCode (default 1) is below BuildConfig.VERSION_CODE and
		// UIApplication.brojac is at most MELODIES_COUNT - 1. For example, a stored 1 against code
		// 2 runs it once. Writing both keys keeps the same version from running it again.
		if (prviPut || (!prviPut && settings.getInt("versionCode", 1) < versionCodeNew && UIApplication.brojac <= UIApplication.MELODIES_COUNT - 1)) {
			AlarmService alarmService = new AlarmService(this);
			alarmService.startAlarm();
			editor.putInt("versionCode", versionCodeNew);
			editor.putBoolean("PrviPut", false);
			editor.apply();
		}

		int tutorialCounter = settings.getInt("tutorialCounter", 0);
		// Shows the tutorial toast on the first two launches: the counter goes 0 to 1 and 1 to 2,
		// then stays at 2.
		if (tutorialCounter < 2) {
			editor.putInt("tutorialCounter", ++tutorialCounter).apply();

			Toast toast = Toast.makeText(this, getString(R.string.txt_tutorial), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

		rlAdViewHolder = (RelativeLayout) findViewById(R.id.rlAdViewHolder);

		TextView txtAppTitle = (TextView)findViewById(R.id.txtTitle);
		txtAppTitle.setText(getString(R.string.app_name).toUpperCase());
		txtAppTitle.setTypeface(UIApplication.customTitle);

		// Pulls in RecyclerView
		listOfRingtones = (RecyclerView) findViewById(R.id.rintoneList);

		// ArrayList.clone is shallow, so the adapter's list can change membership without touching
		// the application list, while the items themselves are shared.
		listOfRingtonesAndLinks = (ArrayList<RingtoneItem>) UIApplication.listOfRingtones.clone();

		cla = new CustomListAdapter(this, listOfRingtones, listOfRingtonesAndLinks);
		listOfRingtones.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		listOfRingtones.setAdapter(cla);
		// Improves performance since changes in content do not change the layout size of the RecyclerView
		listOfRingtones.setHasFixedSize(true);

		try {
			volumeSeekbar = (SeekBar) findViewById(R.id.seekBar);
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// With the bar's maximum equal to the stream's maximum index, each progress step is
			// one volume step.
			volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

			volumeSeekbar.setOnSeekBarChangeListener(
					new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar arg0) {
						}

						@Override
						public void onStartTrackingTouch(SeekBar arg0) {
						}

						@Override
						public void onProgressChanged(SeekBar arg0, int progress,
													  boolean arg2) {
							// A flags value of 0 changes the volume without showing the system
							// volume panel or playing a sound.
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Observing system settings keeps the seek bar in step when volume keys change the music
		// stream. It is unregistered in onDestroy.
		settingsContentObserver = new SettingsContentObserver(getApplicationContext(), new Handler());
		getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsContentObserver);
	}

	@Override
	public void onWAMSBannerReady(String adNetwork) {
		String Banner = getString(R.string.Banner);
		// Only the network named by R.string.Banner is added, ignoring case, and it replaces any
		// earlier ad view in the holder.
		if (adNetwork.equalsIgnoreCase(Banner)) {
			View adView = WAMS.getInstance().addBanner(this, adNetwork);
			if (adView != null && rlAdViewHolder != null) {
				rlAdViewHolder.setVisibility(View.VISIBLE);
				rlAdViewHolder.removeAllViews();
				rlAdViewHolder.addView(adView);
			}
		}
	}

	@Override
	public void onWAMSReady(boolean isOK) {
		if (isOK) {
			WAMS.getInstance().showInterstitial(this, getString(R.string.Start), this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// FillListWithItemsTask checks this flag before showing its progress dialog.
		isInActivity = true;
		// resets value for SettingsActivity
		isLockedForSettingsPressed = false;
	}

	@Override
	public void onStop() {
		super.onStop();

		isInActivity = false;

		// The player is released only when the activity is finishing. Otherwise it is kept, and
		// the next init releases it.
		if (isFinishing()) {
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in init, so the observer stops touching this activity's seek
		// bar.
		getApplicationContext().getContentResolver().unregisterContentObserver(settingsContentObserver);
	}

	@Override
	public void onBackPressed() {

		// When WAMS consumes the back press, the activity finishes only if an exit was already
		// requested. Otherwise an exit interstitial is requested, and the activity finishes at
		// once if none could be shown. If one is shown, onInterstitialClose finishes the activity.
		if (WAMS.getInstance().onBack()) {
			if (wamsShouldExit) {
				finish();
			}
		} else {
			wamsShouldExit = true;
			if(!WAMS.getInstance().showInterstitial(this, getString(R.string.Exit), this)) {
				finish();
			}
		}
	}

	@Override
	public void onInterstitialClose(String adNetwork) {
		String Exit = getString(R.string.Exit);
		// Finishes only when the Exit interstitial closes after a back press, so closing the Start
		// interstitial never ends the activity.
		if (adNetwork.equalsIgnoreCase(Exit) && wamsShouldExit) {
			finish();
		}
	}

	/**
	 * Registered for all of Settings.System with descendants included, so any change there rereads
	 * the music volume into the seek bar. Its own notifications are not delivered.
	 */
	public class SettingsContentObserver extends ContentObserver {
		private AudioManager audioManager;

		public SettingsContentObserver(Context context, Handler handler) {
			super(handler);
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}

		@Override
		public boolean deliverSelfNotifications() {
			return false;
		}

		@Override
		public void onChange(boolean selfChange) {
			volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		}
	}

	/**
	 * Rebuilds listOfRingtonesAndLinks from the application list when nativeAdsAvailable is set,
	 * then installs a new adapter. The progress dialog shows only while the activity is visible
	 * and not finishing.
	 */
	class FillListWithItemsTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			if (dialog == null) {
				dialog = new ProgressDialog(MainActivity.this);
				dialog.setIndeterminate(true);
				dialog.setCancelable(false);
				dialog.setMessage(getString(R.string.progress_loading));
			}
			if (!isFinishing() && isInActivity) {
				if (dialog != null && !dialog.isShowing()) {
					dialog.show();
				}
			}
		}

		@Override
		protected Integer doInBackground(final Integer... params) {

			// Always returns 1, so onPostExecute always installs a new adapter.
			int status = 1;

			if (nativeAdsAvailable) {

				int brojDevice = 0;

				listOfRingtonesAndLinks.clear();

				for (int i = 0; i < UIApplication.listOfRingtones.size(); i++) {
					// populate list from list of all items
					listOfRingtonesAndLinks.add(UIApplication.listOfRingtones.get(brojDevice++));
				}

				for (int i = brojDevice; i < UIApplication.listOfRingtones.size(); i++) {
					listOfRingtonesAndLinks.add(UIApplication.listOfRingtones.get(brojDevice++));
				}
			}

			return status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The dialog was created in onPreExecute, so it is not null here.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			if (result == 1) {
				// Pulls in RecyclerView
				cla = new CustomListAdapter(MainActivity.this, listOfRingtones, (ArrayList<RingtoneItem>) listOfRingtonesAndLinks.clone());
				listOfRingtones.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
				listOfRingtones.setAdapter(cla);
				// Improves performance since changes in content do not change the layout size of the RecyclerView
				listOfRingtones.setHasFixedSize(true);
			}
		}
	}
}
