/*
 * Full-screen player for the video at the Intent's "path" extra. Once the player is prepared, it
 * hides the cover image and title bar, seeks and starts. It then uses a two-thread scheduler to
 * refresh two labels through the main-thread Handler: the elapsed and total time every second, and
 * a clock every ten seconds. A single tap toggles pause and shows the play icon and title bar
 * while paused. Playback end, the back button, the back key, or resuming after a stop all finish
 * the activity, and onDestroy stops the scheduler.
 */
package com.pelroria.capi.framework.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelroria.capi.R;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 多媒体播放展示界面
 */
public class MediaPlayers extends Activity implements GestureDetector.OnGestureListener,
		SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, View.OnClickListener {

	private VideoViews videoView;
	private ImageView playImage;
	private ImageView imageView;
	private TextView titleTextView;
	private TextView timeTextView;
	private TextView clockTextView;
	private SimpleDateFormat dateFormat;
	private ScheduledExecutorService scheduledExecutorService;
	private GestureDetector gestureDetector;
	private Handler handler;

	RelativeLayout title_Relatvie;
	int record = 0;
	Button backBtn;
	private String strFilePath = "";
	/**
	 * Set in onStop and never cleared, so any onResume after a stop finishes the activity instead
	 * of resuming playback.
	 */
	private boolean iStopFlag;

	@Override
	protected void onStop() {
		iStopFlag=true;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// shutdownNow cancels both periodic tasks so they stop posting updates for this activity's
		// views.
		scheduledExecutorService.shutdownNow();
		super.onDestroy();
	}

	@Override
	protected void onResume() {		
		if (iStopFlag) {
			finish();
		}
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		strFilePath = intent.getStringExtra("path");
		setContentView(R.layout.media_player_activity);

		// Uses this activity as its listener; onTouchEvent feeds it touches, which lets taps reach
		// onSingleTapUp.
		gestureDetector = new GestureDetector(this);			//手势监听器，单击暂停/播放
		dateFormat = new SimpleDateFormat("HH:mm:ss");
		scheduledExecutorService = Executors.newScheduledThreadPool(2);
		handler = new Handler();
		videoView = (VideoViews) findViewById(R.id.videoView);
		imageView = (ImageView) findViewById(R.id.image);
		playImage = (ImageView) findViewById(R.id.play_image);
		playImage.setVisibility(View.GONE);
		timeTextView = (TextView) findViewById(R.id.timeText);
		titleTextView = (TextView) findViewById(R.id.videoTitle);
		clockTextView = (TextView) findViewById(R.id.clockText);
		title_Relatvie = (RelativeLayout) findViewById(R.id.title_rel);

		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {			//videoView准备完成后的处理
													
			@Override
			public void onPrepared(MediaPlayer mp) {
				imageView.setVisibility(View.GONE);
				title_Relatvie.setVisibility(View.GONE);
				timeTextView.setVisibility(View.VISIBLE);
				titleTextView.setText("");

				// Positions of zero or less fall back to 3000 ms. Since loadPostion returns 0,
				// playback starts 3 seconds in.
				int position = loadPostion();
				if (position <= 0) {
					position = 3000;
				}
				videoView.seekTo(position);
				videoView.start();

				// 定时获取视频播放的当前播放时间
				scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
					public void run() {
						handler.post(new Runnable() {
							public void run() {
								if (videoView.isPlaying()) {
									float currentPostion = videoView
											.getCurrentPosition();
									int totalDuration = videoView.getDuration();

									timeTextView.setText(getTimeFormatValue((int) currentPostion)
											+ " / "
											+ getTimeFormatValue(totalDuration));
								}
							}
						});
					}

				}, 1000, 1000, TimeUnit.MILLISECONDS);

				// 定时获取当前系统时间
				scheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
					public void run() {
						handler.post(new Runnable() {
							public void run() {
								clockTextView.setText(dateFormat
										.format(new Date()));
							}
						});
					}
				}, 1000, 10 * 1000, TimeUnit.MILLISECONDS);
			}
		});

		videoView.setVideoURI(Uri.parse(strFilePath));			//当前视频路径
		videoView.setMediaController(new MediaController(this));			//设置媒体控制器
		videoView.setOnCompletionListener(this);
        // Set last, so this is the completion listener that runs: the activity closes when the
        // video ends.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {						//视频播放完毕后操作
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});


	}

	// 毫秒值格式化为 时:分:秒
	private static String getTimeFormatValue(long millisecond) {
		// For example, 3725000 ms is 3725 s, which gives hours 1, minutes 62 % 60 = 2 and seconds
		// 5, formatted as "01:02:05". The 00 pattern pads each field to two digits.
		return MessageFormat.format("{0,number,00}:{1,number,00}:{2,number,00}",
				millisecond / 1000 / 60 / 60, millisecond / 1000 / 60 % 60,
				millisecond / 1000 % 60);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A tap pauses a playing video and shows the play icon, which is wired to onClick to
		// resume. A tap while paused resumes directly. false is returned in both cases.
		if (videoView.isPlaying()) {
			videoView.pause();
			playImage.setVisibility(View.VISIBLE);
			title_Relatvie.setVisibility(View.VISIBLE);
			playImage.setOnClickListener(this);
		} else {
			videoView.start();
			playImage.setVisibility(View.GONE);
			title_Relatvie.setVisibility(View.GONE);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first key-down finishes the activity, so holding back does not call finish
			// repeatedly.
			if (event.getRepeatCount() == 0) {
				finish();
			}
			break;
		default:
			break;
		}
		return false;
	}

	private int loadPostion() {
		return 0;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			// Maps seek bar progress to a time: progress 25 of max 100 on a 200000 ms video seeks
			// to 0.25 × 200000 = 50000 ms. The 1.0 factor forces floating-point division so the
			// ratio does not truncate to 0.
			videoView.seekTo((int) (progress * 1.0 / seekBar.getMax() * videoView
					.getDuration()));
			seekBar.setProgress(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		new AlertDialog.Builder(this);
	}

	@Override
	public void onClick(View v) {
		// Resumes playback from the play icon shown by onSingleTapUp and hides the icon and title
		// bar again.
		if (v.equals(playImage)) {
			playImage.setVisibility(View.GONE);
			title_Relatvie.setVisibility(View.GONE);
			videoView.start();
		}
	}

}
