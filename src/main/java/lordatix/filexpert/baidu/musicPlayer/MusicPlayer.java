/*
 * Plays one audio file, given as a path extra, with a single MediaPlayer owned by the activity.
 * onCreate prepares the player synchronously and starts playback. play switches between start and
 * pause and refreshes the button, the status text and the progress. mUpdater re-posts itself every
 * 500 ms only while playing. The seek bar works in milliseconds, and user drags seek the player
 * directly.
 */
package lordatix.filexpert.baidu.musicPlayer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.R;

/**
 * 播放extra "filename"指定的音乐文件：播放/暂停按钮、进度条(可拖动)和播放时间
 */
public class MusicPlayer extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		MediaPlayer.OnCompletionListener {
	private MediaPlayer mPlayer;
	private ImageButton mPlayBtn;
	private SeekBar mSeekBar;
	private TextView mStatus;
	private TextView mTime;
	private Handler mHandler = new Handler();

	/** 播放时每半秒更新一次进度 **/
	private Runnable mUpdater = new Runnable() {
		public void run() {
			showProgress();
			// Rescheduling stops as soon as playback pauses or completes; play(true) posts the
			// updater again.
			if (mPlayer.isPlaying()) {
				mHandler.postDelayed(this, 500);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_player);
		setTitle(R.string.music_palyer);
		String path = getIntent().getStringExtra("filename");
		((TextView) findViewById(R.id.musicname)).setText(new File(path).getName());
		mStatus = (TextView) findViewById(R.id.playstatus);
		mTime = (TextView) findViewById(R.id.playtime);
		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		mSeekBar.setOnSeekBarChangeListener(this);
		mPlayBtn = (ImageButton) findViewById(R.id.playBtn);
		mPlayBtn.setOnClickListener(this);

		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(this);
		try {
			mPlayer.setDataSource(path);
			mPlayer.prepare();
		} catch (IOException e) {
			FeUtil.showToast(this, R.string.error);
			// When prepare fails, the activity closes before the seek bar and playback are set up.
			// onDestroy still releases the player.
			finish();
			return;
		}
		// Progress and max are both in milliseconds, so getCurrentPosition can be passed straight
		// to setProgress.
		mSeekBar.setMax(mPlayer.getDuration());
		play(true);
	}

	private void play(boolean start) {
		if (start) {
			mPlayer.start();
			mHandler.post(mUpdater);
		} else {
			mPlayer.pause();
		}
		mStatus.setText(start ? getString(R.string.is_play) : "");
		mPlayBtn.setImageResource(start ? R.drawable.pause_selecor : R.drawable.play_selecor);
		showProgress();
	}

	private void showProgress() {
		mSeekBar.setProgress(mPlayer.getCurrentPosition());
		mTime.setText(time(mPlayer.getCurrentPosition()) + " / " + time(mPlayer.getDuration()));
	}

	private static String time(int ms) {
		// Example: 125000 ms is 125 s, shown as 2:05. Minutes are never carried into hours, so
		// 3725000 ms shows as 62:05.
		int s = ms / 1000;
		return String.format("%d:%02d", s / 60, s % 60);
	}

	public void onClick(View v) {
		play(!mPlayer.isPlaying());
	}

	public void onCompletion(MediaPlayer mp) {
		play(false);
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags seek. The setProgress calls in showProgress also reach this callback,
		// and without this check they would seek on every update.
		if (fromUser) {
			mPlayer.seekTo(progress);
			showProgress();
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The updater is removed first so that no queued run touches the player after release.
		mHandler.removeCallbacks(mUpdater);
		mPlayer.release();
	}
}
