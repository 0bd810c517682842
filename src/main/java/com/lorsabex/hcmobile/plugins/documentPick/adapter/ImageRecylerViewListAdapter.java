/*
 * Feeds a four-column RecyclerView grid of image thumbnails drawn from at most two groups in
 * BitmapList.photoCacheList. Each group is padded to whole rows and opens with a header row whose
 * first cell shows the folder name. getItemCount sizes each group and stores those sizes, and
 * onBindViewHolder uses them to map a flat position to a group and an index inside it.
 * ContactsViewHolder.bindBean draws headers, hides padding cells, wires preview and selection
 * clicks, and hands thumbnail loading to showImageGlide, which posts the Glide load back to the
 * view. Selections live in the shared HCConstants.selectFileList, and each change sends message 2
 * to the handler.
 */
package com.lorsabex.hcmobile.plugins.documentPick.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lorsabex.hcmobile.plugins.documentPick.activity.HCImagePreviewActivity;
import com.lorsabex.hcmobile.plugins.documentPick.util.BitmapList;
import com.lorsabex.hcmobile.plugins.documentPick.util.DensityUtil;
import com.lorsabex.hcmobile.plugins.documentPick.util.HCConstants;
import com.lorsabex.hcmobile.plugins.file.BitmapUtil;
import com.lorsabex.inner_hcmobile.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageRecylerViewListAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ContentResolver mContentResolver;
    private Handler handler;
    /**
     * Group sizes written by getItemCount and read by onBindViewHolder: sizeCamera keeps the
     * unrounded cell count, while sizeApp is stored already rounded up to a multiple of four.
     */
    private int sizeCamera=0;
    private int sizeApp=0;
    /**
     * When true, binding skips showImageGlide, so newly bound cells keep the gray placeholder and
     * a hidden selection marker until they are bound again with loading on.
     */
    private boolean isStopLoad = false;

    /**
     * Worker pool whose tasks only post a Runnable back to the view; the Glide request itself is
     * started inside that posted Runnable.
     */
    private ExecutorService cacheThreadPool;

    public ImageRecylerViewListAdapter(Context mContext, Handler handler, LayoutInflater mLayoutInflater) {
        this.mContext = mContext;
        this.handler = handler;
        this.mLayoutInflater = mLayoutInflater;
        this.mContentResolver = mContext.getContentResolver();
        cacheThreadPool = Executors.newCachedThreadPool();
    }

//第一个参数是父容器（RecyclerView），第二个参数是不同viewtype的标识，返回值就是绑定的Holder。
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder();
        LinearLayout view;

        int screenWidth=BitmapUtil.getScreenWidth(mContext);
        int paddingInPx = DensityUtil.dip2px (mContext, 4 );
        // Four columns share the screen width, and the square thumbnail is made 4dp narrower than
        // its column.
        int columnWidth = screenWidth/4;

        //ImageView图片属性
        view = (LinearLayout) mLayoutInflater.inflate(R.layout.hc_gridview_adapter_layout, parent, false);
        RelativeLayout relativeLayout=(RelativeLayout)view.findViewById(R.id.hc_gridview_adapter_relativelayout);
        ImageView imageView=new ImageView(mContext);              //控件1：缩略图
        ImageView imageViewSelected=new ImageView(mContext);      //控件2：选择图

        int width=columnWidth-paddingInPx;
        int dp20px= DensityUtil.dip2px(mContext, 20);             //选择框的偏移量
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(width,width);
        int halfWidth=width/2;
        RelativeLayout.LayoutParams params_selected=new RelativeLayout.LayoutParams(halfWidth,halfWidth);
        params_selected.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params_selected.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        //add控件1和控件2
        relativeLayout.addView(imageView,params);
        relativeLayout.addView(imageViewSelected,params_selected);

        holder.lv_header = (LinearLayout) view.findViewById(R.id.hc_fragmeng_header_lv);

        //需绑定的基础控件
        holder.tv_header= (TextView)view.findViewById(R.id.hc_fragmeng_header_tv);
        holder.iv_header=(ImageView)view.findViewById(R.id.hc_fragmeng_header_iv);

        //覆盖imageview
        holder.relativeLayout=relativeLayout;
        holder.imageView=imageView;
        holder.imageView.setScaleType ( ImageView.ScaleType.CENTER_CROP);

        //覆盖选择框
        holder.ImageView_selected=imageViewSelected;
        // The marker box is halfWidth square, and this padding leaves exactly a dp20px square for
        // the icon, 10px from the top and right edges. If a column is 270px, dp20px is 60 and
        // paddingInPx is 12, then width 258 and halfWidth 129 give left and bottom padding 59,
        // leaving 129-59-10 = 60px each way.
        holder.ImageView_selected.setPadding (halfWidth - dp20px - 10, 10, 10, halfWidth - dp20px-10 );

        // The plain ViewHolder travels as the view's tag because the ContactsViewHolder
        // constructor reads it back from there, so the tag must be set before that holder is
        // built.
        view.setTag(holder);

        return new ContactsViewHolder(view);
    }

    //第二个参数是数据的index而不是holder的index
    //在这里将数据绑定到holder上。要注意，holder是可以复用的，这就要求我们要初始化所有的控件。这样才能避免偶尔的闪现
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        //计算每个列表的循环内数值
        int groupPosition = position;
        // Maps the flat position to a group and an index in it. With group 0 showing 6 images (8
        // cells after rounding) and group 1 collapsed to 4 cells, position 9 becomes group 1,
        // index 1.
        int groupIndex = 0;
        if(BitmapList.photoCacheList!=null){
        int listCount = BitmapList.photoCacheList.size();
        if (listCount>0){
            // Rounds the first group up to whole rows the same way getItemCount counted it, e.g. 6
            // becomes 8, because the field holds the unrounded size.
            int sizeCamera = this.sizeCamera;
            int residueCamera = sizeCamera%4;
            if(sizeCamera>0&&residueCamera!=0){
                    sizeCamera= sizeCamera +(4-residueCamera);
            }
            // If the position is past both groups, groupIndex stays 0 and groupPosition stays the
            // raw position. bindBean then hides the thumbnail, because groupPosition is at least the
            // size of group 0.
            if(sizeCamera<=groupPosition&&listCount>1){
                int sizeApp = this.sizeApp;
                int residueApp = sizeApp%4;
                if(sizeApp>0&&residueApp!=0){
                    sizeApp= sizeApp +(4-residueApp);
                }
                // Positions inside the second group's cell range are rebased to start at 0.
                // Position 12 in the example above is 12-8 = 4, which is not below 4, so it falls
                // past both groups.
                if (sizeApp>groupPosition-sizeCamera){
                    groupIndex = 1;
                    groupPosition = groupPosition-sizeCamera;
                }
            }
        }
        }

            if (holder instanceof ContactsViewHolder) {
            ContactsViewHolder contactsViewHolder=(ContactsViewHolder)holder;
            contactsViewHolder.bindBean(groupIndex,groupPosition);
        }else {
            throw new IllegalStateException("Illegal state Exception onBindviewHolder");
        }


    }

    //数据源的数目
    @Override
    public int getItemCount() {
        // Runs before binding and sets the group sizes that onBindViewHolder reads, so a size
        // change shows up only after the count is asked for again.
        int countSum=0;
        if(BitmapList.photoCacheList!=null){
            int listCount = BitmapList.photoCacheList.size();
            if (listCount>0){
                sizeCamera = BitmapList.photoCacheList.get(0).imagePathCacheList.size();
                // A group that is shown, or has at most four images, counts every image; any other
                // group is capped at one row of four.
                if (BitmapList.photoCacheList.get(0).isShow==true||sizeCamera<=4)  sizeCamera = BitmapList.photoCacheList.get(0).imagePathCacheList.size();
                else sizeCamera=4;
                int roundedCamera = sizeCamera;
                int residueCamera = roundedCamera%4;
                if(roundedCamera>0&&residueCamera!=0){
                    roundedCamera= roundedCamera +(4-residueCamera);
                }
                // Only the rounded value is counted; the field keeps the raw size, so 6 images add
                // 8 cells while sizeCamera stays 6.
                countSum+=roundedCamera;
            }
            if(BitmapList.photoCacheList.size()>1) {
                sizeApp = BitmapList.photoCacheList.get(1).imagePathCacheList.size();
                if (BitmapList.photoCacheList.get(1).isShow == true||sizeApp<=4) sizeApp = BitmapList.photoCacheList.get(1).imagePathCacheList.size();
                else sizeApp=4;
                int residueApp = sizeApp % 4;
                if (sizeApp > 0 && residueApp != 0) {
                    sizeApp = sizeApp + (4 - residueApp);
                }
                countSum += sizeApp;
            }
        }

        return countSum;
    }

    class ViewHolder{
        LinearLayout lv_header;
        TextView tv_header;
        ImageView iv_header;
        RelativeLayout relativeLayout;
        ImageView imageView;//thumbnail
        ImageView ImageView_selected;//标记
    }

    /**
     * Values bindBean stores as the item view's tag: header-row cells of the first group,
     * header-row cells of the second group, and all other cells.
     */
    public static final int FIRST_STICKY_VIEW = 1;
    public static final int HAS_STICKY_VIEW = 2;
    public static final int NONE_STICKY_VIEW = 3;

    private class ContactsViewHolder extends RecyclerView.ViewHolder {

        ViewHolder viewHolder;

        ContactsViewHolder(View itemView) {
            super(itemView);
            // Captured once here, so the later itemView.setTag calls with the sticky constants do
            // not lose the holder.
            this.viewHolder=(ViewHolder)itemView.getTag();
        }
        void bindBean( final int groupIndex, int position) {
            //判断是sticky的组件是否显示
            if ((groupIndex==0||groupIndex==1)&&position>=0&&position<4){
                viewHolder.lv_header.setVisibility(View.VISIBLE);
                if (position == 0) {
                    viewHolder.tv_header.setVisibility(View.VISIBLE);
                    viewHolder.iv_header.setVisibility(View.VISIBLE);
                    viewHolder.tv_header.setText(BitmapList.photoCacheList.get(groupIndex).folderFileName);
                }
                else{
                    viewHolder.tv_header.setVisibility(View.INVISIBLE);
                    viewHolder.iv_header.setVisibility(View.INVISIBLE);
                }
                // The arrow points down while the group is expanded and right while it is
                // collapsed.
                if (BitmapList.photoCacheList.get(groupIndex).isShow==true)
                    viewHolder.iv_header.setImageResource(R.mipmap.hc_file_down);
                else viewHolder.iv_header.setImageResource(R.mipmap.hc_file_right);
                if (groupIndex==0){
                    // The first group's header toggles nothing; a recycled holder may still carry the
                    // second group's listener.
                    viewHolder.lv_header.setOnClickListener(null);
                    itemView.setTag(FIRST_STICKY_VIEW);
                }
                else{
                    itemView.setTag(HAS_STICKY_VIEW);

                    // Toggles the second group's isShow flag. notifyDataSetChanged makes
                    // getItemCount run again, so the group grows from its single row of four cells
                    // to all of its images, or shrinks back.
                    viewHolder.lv_header.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (BitmapList.photoCacheList.get(groupIndex).isShow==true){
                                viewHolder.iv_header.setImageResource(R.mipmap.hc_file_right);
                                BitmapList.photoCacheList.get(groupIndex).isShow=false;
                            }else {
                                viewHolder.iv_header.setImageResource(R.mipmap.hc_file_down);
                                BitmapList.photoCacheList.get(groupIndex).isShow=true;
                            }
                            notifyDataSetChanged();
                        }
                    });
                }
            }
            else{
                viewHolder.lv_header.setVisibility(View.GONE);
                itemView.setTag(NONE_STICKY_VIEW);
            }
            // Read for every cell, including those past both groups, which fall back to group 0's
            // name.
            itemView.setContentDescription(BitmapList.photoCacheList.get(groupIndex).folderFileName);

            //添加缩略图
            if (position>=BitmapList.photoCacheList.get(groupIndex).imagePathCacheList.size()){
                viewHolder.relativeLayout.setVisibility(View.GONE);
            }else {
                // A collapsed group still gets one row of four cells from getItemCount, but its
                // thumbnails are hidden here, leaving only the header strip.
                if (BitmapList.photoCacheList.get(groupIndex).isShow == true) {
                    viewHolder.relativeLayout.setVisibility(View.VISIBLE);
                    viewHolder.ImageView_selected.setVisibility(View.GONE);          //选择标志

                    //Id即Tag标记,与photoCacheList的HashMap\list都是一一对应关系
                    final Long imageId = BitmapList.photoCacheList.get(groupIndex).imagePathCacheList.get(position);
                    //路径转换
                    final String path = BitmapList.photoCacheList.get(groupIndex).imagePathCacheMap.get(imageId);
                    viewHolder.imageView.setImageResource(R.mipmap.hc_file_image_gray1);
                    final ImageView imageView = viewHolder.imageView;
                    final ImageView selectedImageView=viewHolder.ImageView_selected;
                    // Tags the marker with this cell's image id; showImageGlide later checks the
                    // tag to see whether the holder has since been rebound to another image.
                    selectedImageView.setTag(imageId);

                    if(!isStopLoad) showImageGlide(position,groupIndex,imageView,selectedImageView);

                    /**查看大图监听*/
                    viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the preview for this image id and group with request code 7,
                            // and isSelect set to false.
                            Intent intent = new Intent(mContext, HCImagePreviewActivity.class);
                            intent.putExtra("isSelect", false);
                            intent.putExtra("id", imageId);
                            intent.putExtra("index", groupIndex);
                            ((Activity) mContext).startActivityForResult(intent, 7);
                        }
                    });
                    /**选择监听*/
                    viewHolder.ImageView_selected.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the marker toggles this path in the shared selection list,
                            // and the icon changes to match.
                            if (HCConstants.selectFileList.contains(path)) {
                                viewHolder.ImageView_selected.setImageResource(R.mipmap.hc_file_uncheck);
                                HCConstants.selectFileList.remove(path);

                                if (handler != null)
                                    handler.sendEmptyMessage(2);
                            } else {
                                // Refuses the selection once HCConstants.maxNum paths are chosen,
                                // showing a toast with the limit instead.
                                if (HCConstants.selectFileList.size() >= HCConstants.maxNum) {
                                    Toast.makeText(mContext, "最多只能选" + HCConstants.maxNum + "个文件", Toast.LENGTH_LONG).show();
                                } else {
                                    HCConstants.selectFileList.add(path);
                                    // A failure while storing the thumbnail is only printed; the
                                    // path stays selected and the handler is still told.
                                    try {
                                        HCConstants.hashMapThumb.put(path, BitmapList.photoCacheList.get(groupIndex).imagePathCacheThumbnailMap.get(imageId));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    viewHolder.ImageView_selected.setImageResource(R.mipmap.hc_file_check);
                                    if (handler != null)
                                        handler.sendEmptyMessage(2);
                                }
                            }
                        }
                    });
                }else{
                    //当前列被隐藏
                    viewHolder.relativeLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /*加载单张图片或gif
    * 初始化标记为无图片状态后再加载*/
    private void showImageGlide(final int position,final int groupIndex, final ImageView imageView, final ImageView selectedImageView) {
        //添加缩略图
        if (BitmapList.photoCacheList.get(groupIndex).imagePathCacheList.size()>position) {
            // The id and path are read now, at request time, and travel with the task.
            final Long imageId = BitmapList.photoCacheList.get(groupIndex).imagePathCacheList.get(position);
            final String path = BitmapList.photoCacheList.get(groupIndex).imagePathCacheMap.get(imageId);
            /**执行线程池加载图片*/
            Runnable loadRequestTask = new Runnable() {
                @Override
                public void run() {
                Runnable showRunnable = new Runnable() {

                    @Override
                    public void run() {
                         // findViewWithTag on a view with no children returns the view itself only
                         // when its tag equals imageId. A null result means the holder was rebound
                         // to another image, so the stale load is dropped.
                         ImageView imageViewSelected = selectedImageView.findViewWithTag(imageId);
                        if(imageViewSelected!=null) {
                            //初始化标记为无图片状态
                            imageView.setImageResource(R.mipmap.hc_file_image_gray1);
                            // Resets to the placeholder first so a recycled view never shows its
                            // old image while Glide loads the new path.
                            Glide.with(imageView.getContext())
                                    .load(path)
                                    .into(imageView);
                            imageViewSelected.setVisibility(View.VISIBLE);
                            //检查是否是选中文件
                            if (HCConstants.selectFileList.contains(path)) {
                                selectedImageView.setImageResource(R.mipmap.hc_file_check);
                            } else {
                                selectedImageView.setImageResource(R.mipmap.hc_file_uncheck);
                            }
                        }
                    }
                };
                    // Posts to the view while it is attached to a window, and otherwise falls back
                    // to the handler given to the constructor.
                    if (imageView.isAttachedToWindow()) imageView.post(showRunnable);
                    else handler.post(showRunnable);
                }
            };
            cacheThreadPool.execute(loadRequestTask);
        }
    }
    /**
     * Only bindings made after this call are affected; loads already queued still run.
     */
    public void setStopLoad(boolean stopLoad) {isStopLoad = stopLoad;}
}
