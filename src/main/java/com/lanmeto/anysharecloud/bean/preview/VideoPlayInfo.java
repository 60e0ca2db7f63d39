/*
 * Mutable holder for one video to play: its name, id, standard and HD URLs, a selected play type
 * and a playback state code. A new instance starts with type HD and state PREPARERING.
 */
package com.lanmeto.anysharecloud.bean.preview;

/**
 * 视频播放实体类
 */
public class VideoPlayInfo {
	/**
	 * Playback state codes stored in playState; they run from 100 to 104, apart from the type
	 * codes HD and SD, which are 0 and 1.
	 */
	public final static int PREPARERING =100;
	public final static int PLAYING = 101;
	public final static int PAUSE =102;
	public final static int PLAY_ERROR=103;
	public final static int PLAY_COMPLETE=104;
	public final static int HD =0;
	public final static int SD =1;
	public String name = null;
	public String vId = null;
	public String standardUrl = null;
	public String HDUrl = null;
	
	/**
	 * The setter below stores any int, with no check that it is HD or SD.
	 */
	public int  currentPlayType=HD;
	public int  playState= PREPARERING;

	public int getCurrentPlayType() {
		return currentPlayType;
	}

	public void setCurrentPlayType(int currentPlayType) {
		this.currentPlayType = currentPlayType;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getvId() {
		return vId;
	}
	public void setvId(String vId) {
		this.vId = vId;
	}
	public String getStandardUrl() {
		return standardUrl;
	}
	public void setStandardUrl(String standardUrl) {
		this.standardUrl = standardUrl;
	}
	public String getHDUrl() {
		return HDUrl;
	}
	public void setHDUrl(String hDUrl) {
		HDUrl = hDUrl;
	}
	/**
	 * The play type and play state are left out of this text.
	 */
	@Override
	public String toString() {
		return "VideoPlayInfo [name=" + name + ", vId=" + vId
				+ ", standardUrl=" + standardUrl + ", HDUrl=" + HDUrl + "]";
	}
	
	
}
