/*
 * Shows a five-row song list with credit lines and play, stop, next and previous controls, all
 * sent through one click handler that drives the shared MusicPlayer. onCreate wires each row
 * layout, its icon and its credit text, filling each credit from the MUSICPAGE_CREDITSBY format
 * string and the matching mArtists entry. After every player change, and on resume,
 * updateMuteButtonsAndCurrentSongAndStuff reads the player's mute flag and track index back,
 * swapping the stop and play buttons and lighting the playing row's icon. The row order in
 * mTrackViews maps a player track index to a row, so it must match the playTrack indices used in
 * onClick.
 */
package com.velneza.valentinesdaycountdown2013.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velneza.contrib.Utils;
import com.velneza.valentinesdaycountdown2013.R;
import com.velneza.valentinesdaycountdown2013.utils.MusicPlayer;

import java.util.Vector;

public class Music extends RootActivity implements View.OnClickListener {
	private static final String TAG = "Music";

	private static final long MUSICSERVICELISTENERADDINGDELAY = 100l;

	private RelativeLayout mSong1Btn;
	private RelativeLayout mSong2Btn;
	private RelativeLayout mSong3Btn;
	private RelativeLayout mSong4Btn;
	private RelativeLayout mSong5Btn;

	private ImageView mSong1Icon;
	private ImageView mSong2Icon;
	private ImageView mSong3Icon;
	private ImageView mSong4Icon;
	private ImageView mSong5Icon;

	private TextView mSong1TV;
	private TextView mSong2TV;
	private TextView mSong3TV;
	private TextView mSong4TV;
	private TextView mSong5TV;

	/**
	 * Credited artist for each row by position: index 0 fills the first row's credit text, through
	 * index 4 for the fifth row.
	 */
	private String[] mArtists = { "Dano Songs", "The Working Bamboo", "Texas Music Forge", "Texas Music Forge", "Alex Sample" };

	private Button PLAYBUTTON;
	private Button STOPBUTTON;
	private Button NEXTBUTTON;
	private Button PREVBUTTON;

	/**
	 * Rows in track order, so position i stands for MusicPlayer track i; filled once in onCreate
	 * and read by the highlight loop.
	 */
	private final Vector<RelativeLayout> mTrackViews = new Vector<RelativeLayout>();

	@Override
	protected boolean infoEnabled() {
		return false;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.music);
		mSong1Btn = (RelativeLayout) findViewById(R.id.song1Btn);
		mSong2Btn = (RelativeLayout) findViewById(R.id.song2Btn);
		mSong3Btn = (RelativeLayout) findViewById(R.id.song3Btn);
		mSong4Btn = (RelativeLayout) findViewById(R.id.song4Btn);
		mSong5Btn = (RelativeLayout) findViewById(R.id.song5Btn);

		mSong1Icon = (ImageView) findViewById(R.id.song1Icon);
		mSong2Icon = (ImageView) findViewById(R.id.song2Icon);
		mSong3Icon = (ImageView) findViewById(R.id.song3Icon);
		mSong4Icon = (ImageView) findViewById(R.id.song4Icon);
		mSong5Icon = (ImageView) findViewById(R.id.song5Icon);

		mSong1TV = (TextView) findViewById(R.id.song1SecondText);
		mSong2TV = (TextView) findViewById(R.id.song2SecondText);
		mSong3TV = (TextView) findViewById(R.id.song3SecondText);
		mSong4TV = (TextView) findViewById(R.id.song4SecondText);
		mSong5TV = (TextView) findViewById(R.id.song5SecondText);

		// The resource is used as a format string with one slot for the artist name; the cast to
		// String needs plain text, because getText returns a styled CharSequence otherwise.
		String song1String = (String) getResources().getText(R.string.MUSICPAGE_CREDITSBY);
		song1String = String.format(song1String, mArtists[0]);
		mSong1TV.setText(song1String);

		String song2String = (String) getResources().getText(R.string.MUSICPAGE_CREDITSBY);
		song2String = String.format(song2String, mArtists[1]);
		mSong2TV.setText(song2String);

		String song3String = (String) getResources().getText(R.string.MUSICPAGE_CREDITSBY);
		song3String = String.format(song3String, mArtists[2]);
		mSong3TV.setText(song3String);

		String song4String = (String) getResources().getText(R.string.MUSICPAGE_CREDITSBY);
		song4String = String.format(song4String, mArtists[3]);
		mSong4TV.setText(song4String);

		String song5String = (String) getResources().getText(R.string.MUSICPAGE_CREDITSBY);
		song5String = String.format(song5String, mArtists[4]);
		mSong5TV.setText(song5String);

		// Added in row order so indices 0 to 4 line up with playTrack(0) to playTrack(4) in
		// onClick.
		mTrackViews.add(mSong1Btn);
		mTrackViews.add(mSong2Btn);
		mTrackViews.add(mSong3Btn);
		mTrackViews.add(mSong4Btn);
		mTrackViews.add(mSong5Btn);

		mSong1Btn.setOnClickListener(this);
		mSong2Btn.setOnClickListener(this);
		mSong3Btn.setOnClickListener(this);
		mSong4Btn.setOnClickListener(this);
		mSong5Btn.setOnClickListener(this);

		STOPBUTTON = (Button) findViewById(R.id.stopBtn);
		PLAYBUTTON = (Button) findViewById(R.id.playBtn);
		NEXTBUTTON = (Button) findViewById(R.id.nextBtn);
		PREVBUTTON = (Button) findViewById(R.id.prevBtn);

		STOPBUTTON.setOnClickListener(this);
		PLAYBUTTON.setOnClickListener(this);
		NEXTBUTTON.setOnClickListener(this);
		PREVBUTTON.setOnClickListener(this);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false stops the options menu from showing on this screen, and since super is
		// not called, RootActivity's static menu items are not looked up from here.
		return false;
	}

	/**
	 * Clears every row's icon first, so only the selected row shows the on cell.
	 */
	private void updateSongButtons(RelativeLayout selectedBtn) {
		turnAllSongsGraphicsOff();
		setIconBackground(selectedBtn, getResources().getDrawable(R.drawable.music_cell_on));
	}

	private void turnAllSongsGraphicsOff() {
		mSong1Icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.music_cell_off));
		mSong2Icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.music_cell_off));
		mSong3Icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.music_cell_off));
		mSong4Icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.music_cell_off));
		mSong5Icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.music_cell_off));
	}

	/**
	 * Matches the layout to its icon by identity; a layout that is none of the five rows changes
	 * nothing.
	 */
	private void setIconBackground(RelativeLayout layout, Drawable drawable) {
		if (layout == mSong1Btn)
			mSong1Icon.setBackgroundDrawable(drawable);
		else if (layout == mSong2Btn)
			mSong2Icon.setBackgroundDrawable(drawable);
		else if (layout == mSong3Btn)
			mSong3Icon.setBackgroundDrawable(drawable);
		else if (layout == mSong4Btn)
			mSong4Icon.setBackgroundDrawable(drawable);
		else if (layout == mSong5Btn)
			mSong5Icon.setBackgroundDrawable(drawable);
	}

	private void startSelectedSong(int position) {
	}

	public void onClick(View v) {
		Log.i(TAG, "Clicked something");
		// A row tap picks a track by position, 0 for the first row through 4 for the fifth; each
		// branch then re-reads the player state so the buttons and highlight follow what the
		// player reports.
		if (v == mSong1Btn) {
			MusicPlayer.playTrack(0);
			updateMuteButtonsAndCurrentSongAndStuff();
		} else if (v == mSong2Btn) {
			MusicPlayer.playTrack(1);
			updateMuteButtonsAndCurrentSongAndStuff();
		} else if (v == mSong3Btn) {
			MusicPlayer.playTrack(2);
			updateMuteButtonsAndCurrentSongAndStuff();
		} else if (v == mSong4Btn) {
			MusicPlayer.playTrack(3);
			updateMuteButtonsAndCurrentSongAndStuff();
		} else if (v == mSong5Btn) {
			MusicPlayer.playTrack(4);
			updateMuteButtonsAndCurrentSongAndStuff();
		} 

		else if (v == STOPBUTTON) {
			// Stop and play only set MusicPlayer's mute flag; on play the lit row is whatever
			// currentOrLastPlayedTrackIndex then reports.
			MusicPlayer.setMuted(true);
			updateMuteButtonsAndCurrentSongAndStuff();
		} else if (v == PLAYBUTTON) {
			MusicPlayer.setMuted(false);
			updateMuteButtonsAndCurrentSongAndStuff();
		} else if (v == NEXTBUTTON) {
			// Track stepping is left to MusicPlayer; the highlight comes from the index it reports
			// afterwards.
			MusicPlayer.nextTrack();
			updateMuteButtonsAndCurrentSongAndStuff();
		} else if (v == PREVBUTTON) {
			MusicPlayer.previousTrack();
			updateMuteButtonsAndCurrentSongAndStuff();
		} else {
			Utils.DLog.w(TAG, "Can't resolve click");
		}
	}

	/**
	 * Muted shows the play button and darkens every row; otherwise it shows stop and lights the
	 * row whose position equals the player's track index. For example, a tap on the fourth row
	 * calls playTrack(3), the index reads 3, and only mSong4Icon gets the on drawable. An index
	 * outside 0 to 4 matches no row, so the icons are left as they were.
	 */
	public void updateMuteButtonsAndCurrentSongAndStuff() {
		if (MusicPlayer.isMuted()) {
			STOPBUTTON.setVisibility(View.INVISIBLE);
			PLAYBUTTON.setVisibility(View.VISIBLE);
			turnAllSongsGraphicsOff();
		} else {
			STOPBUTTON.setVisibility(View.VISIBLE);
			PLAYBUTTON.setVisibility(View.INVISIBLE);
			int trackNumber = MusicPlayer.currentOrLastPlayedTrackIndex();

			for (int i = 0; i < mTrackViews.size(); i++) {
				if (i == trackNumber) {
					RelativeLayout view = mTrackViews.get(i);
					updateSongButtons(view);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		Utils.DLog.i(TAG, "onResume called");
		// super.onResume runs MusicPlayer.resumeActivity first, so the buttons and highlight are
		// drawn from the player state after resuming.
		super.onResume();
		updateMuteButtonsAndCurrentSongAndStuff();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public String TAG() {
		return TAG;
	}
}
