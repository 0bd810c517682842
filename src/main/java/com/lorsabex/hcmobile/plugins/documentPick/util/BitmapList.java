/*
 * Holds process-wide static lists of FileList entries for photos, videos and audio, plus two
 * flags, all public and shared by any code.
 */
package com.lorsabex.hcmobile.plugins.documentPick.util;

import java.util.ArrayList;

public class BitmapList
{
	
	
	
	/**
	 * FileList entries for photos, kept beside the video and audio lists.
	 */
	public static ArrayList<FileList> photoCacheList =  new ArrayList<FileList>();
	/**
	 * 存放视频数据列表
	 */
	public static ArrayList<FileList> videoCacheList =  new ArrayList<FileList>();
	/**
	 * 存放音频数据列表
	 */
	public static ArrayList<FileList> audioCacheList =  new ArrayList<FileList>();
	/**
	 * 是否是系统裁剪后的图片回传
	 */
	public static boolean isSelfImage = false;
	/**
	 * 是否能预览图片
	 */
	public static boolean isSelfImageShow = true;
	
	
	

}
