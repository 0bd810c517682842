/*
 * Process-wide static settings and shared state for the document picker: kind names equal to the
 * FileList.folderFileName values, a selection cap of 9, the list of picked paths to pass back, a
 * request code and a thumbnail path map. Every field is public and non-final, so any code may
 * change them.
 */
package com.lorsabex.hcmobile.plugins.documentPick.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HCConstants 
{
	/**
	 * 照片
	 */
	public static String FILE_Image     = "Image";   
	/**
	 * 音频
	 */
	public static String FILE_AUDIO     = "Audio";	
	/**
	 * 视频
	 */
	public static String FILE_VIDEO     = "Video";	
	/**
	 * 文档
	 */
	public static String FILE_DOCUMENT = "Document";

	
	/**
	 * 最大选择个数
	 */
	public static int maxNum = 9;
	
	/**
	 * 回传多文件数据List
	 */
	public static ArrayList<String> selectFileList = new ArrayList<>();
	
	/** 拍照获取返回码 */
	public static int REQUESTCODE;
	
	/**
	 * 存放缩略图路径
	 */
	public static Map<String, String> hashMapThumb = new HashMap<String,String>();
	
	
	
	
}
