/*
 * Holds four row values: title, videoId and thumbUrl strings, each with a getter and setter, and
 * an int time that has only a getter, so it can be set only through the constructor.
 */
package com.velrarex.technex.utils;

public class RowItem {

	String title;
	String videoId;
	String thumbUrl;
	int time;
	
	public RowItem(String title, String videoId,String thumbUrl,int time) {
		this.title = title;
		this.videoId = videoId;
		this.thumbUrl=thumbUrl;
		this.time=time;
	}

	public String getTitle() {
		return title;
	}
	
	public int getTime(){
		return time;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	public void setVideoId(String id) {
		this.videoId = id;
	}
	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
}
