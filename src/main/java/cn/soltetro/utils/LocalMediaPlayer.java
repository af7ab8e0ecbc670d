/*
 * Plays an audio ad from a file path or URL with Android's MediaPlayer and reports when it starts
 * and finishes. play() resets the shared player, prepares the source, starts it and reports code
 * 5. Completion reports code 6. Completion, an error, or an exception in play() clears the playing
 * flag, re-enables the seekbar and tells the engine's ad callback that the ad is over.
 */
package cn.soltetro.utils;

import android.media.MediaPlayer;

import cn.soltetro.protocol.AccessAdProtocol;
import cn.soltetro.protocol.UploadAccessAdData;

//本地使用MediaPlayer播放音乐
public class LocalMediaPlayer {
	
	/**
	 * Static, so every instance shares one player; play() creates it on first use and reuses it
	 * after reset().
	 */
	private static MediaPlayer mediaPlayer = null;
    private boolean paused = false;	
	private boolean playing = false;
	
	PlaybackEngine engine = null;
	private String adId = "" ;
	public LocalMediaPlayer(PlaybackEngine onSetEngine){
		engine = onSetEngine;
		playing = false;
	}
	
	//暂停音频播放
	public void pause() {
		try{
			if (mediaPlayer != null){
				// 缓冲状态
				engine.SendPlayState(8);
				// Only a running player is paused and flagged, so resume() never starts a player
				// that was not playing; state 8 is still sent either way.
				if (mediaPlayer.isPlaying()) {
					AppLog.debug("MeidaPlay buffingAudioPause");
					mediaPlayer.pause();
					paused = true;
				}
			}
		}catch(Exception ex){
		}
	}

	//重新开始播放音频
	public void resume() {
		try{
			if (mediaPlayer != null&&paused){
				AppLog.debug("MeidaPlay buffingAudioResume");
				engine.SendPlayState(3);
				mediaPlayer.start();
				paused = false;
			}
		}catch(Exception ex){
		}
	}
	
	//是否playing
	public void setPlayingState(boolean onState){
		playing = onState;
		engine.SendEnableSeekbar();
		try{
			// Pauses without setting paused, so a later resume() leaves this player stopped.
			if (mediaPlayer != null&&mediaPlayer.isPlaying()){
				mediaPlayer.pause();
			}
		}catch(Exception ex){
		}
	}
	
	public boolean isPlaying() {
		return playing;
	}
	
	// 广告播放报告
	public void reportAccess(int aot) {
		UploadAccessAdData param = new UploadAccessAdData();
		param.aid = adId;
		// aot goes out as text: 5 when play() begins, 6 on completion.
		param.aot = "" + aot;
		AudioAdManager adMgr = AudioAdManager.getInstance();
		param.rtp = adMgr.getRtp();
		param.rid = adMgr.getRid();
		AccessAdProtocol protocol = new AccessAdProtocol(null, null, null);
		protocol.setShowWaitDialogState(false);
		protocol.refresh(param);
	}

	public void play(String path, String onId) {
		try{
			adId = onId;
			engine.SendPlayState(3);
			reportAccess(5);
			playing = true;
			if (mediaPlayer == null){
				mediaPlayer = new MediaPlayer();
			}
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			// prepare() blocks until the source is ready; if it throws, the catch below ends the
			// ad as if it had finished.
			mediaPlayer.prepare();
			mediaPlayer.start();
	       mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					reportAccess(6);
					playing = false;
					AppLog.debug("MeidaPlay PlayFinish");
					engine.SendEnableSeekbar();
					engine.getPlayEngineManager().getAdCallback().onFinished();
				}
			  });
	       mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					AppLog.debug("MeidaPlay onError");
					playing = false;
					engine.SendEnableSeekbar();
					engine.getPlayEngineManager().getAdCallback().onFinished();
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// onCompletion.
					return true;
				}
			});
		}catch(Exception ex){
			// An ad that can't play is skipped: the stream goes on.
			AppLog.debug("MeidaPlay Exception e " + ex);
			engine.SendEnableSeekbar();
			playing = false;
			engine.getPlayEngineManager().getAdCallback().onFinished();
		}
	}

}
