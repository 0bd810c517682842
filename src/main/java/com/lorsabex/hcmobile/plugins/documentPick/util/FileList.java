/*
 * A mutable record for one folder of files: thumbnail and name maps keyed by a Long number, an
 * ordered list of those numbers, the folder's kind string and a selected flag.
 */
package com.lorsabex.hcmobile.plugins.documentPick.util;

import java.util.ArrayList;
import java.util.HashMap;

public class FileList 
{
	
	/**
	 * 照片视频文件缩略图
	 */
	public HashMap<Long, String> imagePathCacheThumbnailMap = new HashMap<>();
	/**
	 * 文件序号 名称
	 */
	public HashMap<Long, String> imagePathCacheMap =  new HashMap<>();
	/**
	 * 文件序号列表
	 */
	public ArrayList<Long> imagePathCacheList = new ArrayList<>();
	
	/**
	 * 文件夹名称，用于判断是否图片、视频、语音文件夹内容
	 * 值：Image Video Audio Document 
	 */
    public String folderFileName = null;
    /** 是否被选中*/
    public boolean isShow = false;
    
	
	

}
