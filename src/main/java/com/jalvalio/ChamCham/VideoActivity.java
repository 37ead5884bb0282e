/*
 * Builds a full-screen VideoView in code and plays the path from the "filename" extra. When
 * playback completes, it finishes the activity and returns to the previous screen.
 */
package com.jalvalio.ChamCham;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the file named by the "filename" extra full screen and finishes when it completes.
 */
public class VideoActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		VideoView video = new VideoView(this);
		setContentView(video);
		// The completion listener is set before start, so the clip's end always closes the
		// activity.
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			public void onCompletion(MediaPlayer mp)
			{
				finish();
			}
		});
		video.setVideoPath(getIntent().getStringExtra("filename"));
		video.start();
	}
}
