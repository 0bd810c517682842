/*
 * Pager adapter that shows one zoomable PhotoView per image path, loading each file with Glide.
 * The page count is cached from the list at construction and in setPathList, so a new list shows
 * only after the pager is told of the change. getItemPosition returning POSITION_NONE then makes
 * every page be rebuilt.
 */
package com.lorsabex.hcmobile.plugins.documentPick.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * 适配格子点击的图片预览的adapter
 */

public class GridPreviewAdapter extends PagerAdapter{
    private Context context;
    private ArrayList<String> pathList;
    private int size;
    public GridPreviewAdapter(Context context, ArrayList<String> pathList) {
        this.context=context;
        this.pathList=pathList;
        if(pathList==null){
            size=0;
        }else {
            size=pathList.size();
        }
    }

    public void setPathList(ArrayList<String> pathList) {
        this.pathList = pathList;
        if(pathList==null){
            size=0;
        }else {
            size=pathList.size();
        }
    }

    @Override
    public int getCount() {
        // Returns the cached size, not pathList.size(), so items added to or removed from the same
        // list object are not counted until setPathList is called again.
        return size;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Every page made is removed, also one past the end of a list set shorter or null since.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if(pathList.size()>position){
            PhotoView imageView = new PhotoView(context);
            imageView.setEnabled(true);
            // CENTER_INSIDE shows the whole image and never enlarges it; PhotoView adds pinch zoom
            // on top.
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            String path=pathList.get(position);
            File file = new File(path);
            Glide.with(context).load(file).into(imageView);
            container.addView(imageView);
            return imageView;
        }
        return super.instantiateItem(container, position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public void finishUpdate(ViewGroup container) {

    }

    @Override
    public void startUpdate(ViewGroup container) {

    }
}
