/*
 * Shows the device's images in a four-column grid under a sticky header, filled by two background
 * scan tasks that report through a main-thread Handler. Messages -1 and -3 write file groups into
 * slots 0 and 1 of the static BitmapList.photoCacheList, -2 and -4 report an empty scan, and 2 is
 * passed on to the host handler. A tap on the header expands or collapses one group, chosen from
 * the header's current title. A scroll listener retitles and shifts the header as rows pass
 * beneath it. Every change to the shared list is followed by notifyDataSetChanged on the grid's
 * adapter.
 */
package com.lorsabex.hcmobile.plugins.documentPick.fragment;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsabex.hcmobile.plugins.documentPick.adapter.ImageRecylerViewListAdapter;
import com.lorsabex.hcmobile.plugins.documentPick.task.ImageAPPFileTask;
import com.lorsabex.hcmobile.plugins.documentPick.task.ImageAlbumFileTask;
import com.lorsabex.hcmobile.plugins.documentPick.util.BitmapList;
import com.lorsabex.hcmobile.plugins.documentPick.util.DensityUtil;
import com.lorsabex.hcmobile.plugins.documentPick.util.FileList;
import com.lorsabex.inner_hcmobile.R;

public class ImageFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private GridLayoutManager layoutManager;
    private ImageRecylerViewListAdapter mAdapter;
    private LinearLayout lv_header;
    private TextView tv_header;
    private ImageView iv_header;
    /**
     * Bound to the main thread's looper and given to both scan tasks and the adapter. Messages
     * queued while onCreateView runs are handled only after it returns, and by then initview has
     * created mAdapter.
     */
    private Handler handler;
    private LinearLayout lv_header_line;
    private LinearLayout linearLayout_nofile;
    /**
     * Each flag is cleared by its own empty-scan message; the no-file view appears only when both
     * are false.
     */
    private boolean hasFileAlbum = true, hasFileAPP = true;
    private Handler mainHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.hc_image_fragment, null);
        linearLayout_nofile = (LinearLayout) view.findViewById(R.id.hc_image_linearlayout_nofile);

        mRecyclerView = view.findViewById(R.id.hc_base_fragment_recyclerview);
        lv_header = view.findViewById(R.id.hc_fragmeng_header_lv);
        tv_header = view.findViewById(R.id.hc_fragmeng_header_tv);
        iv_header = view.findViewById(R.id.hc_fragmeng_header_iv);
        lv_header_line = view.findViewById(R.id.hc_fragmeng_header_line);
        lv_header_line.setVisibility(View.VISIBLE);
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                System.out.println(":::::::::::::::::::::: " + msg.what);

                if (msg.what == -1) {
                    lv_header.setVisibility(View.VISIBLE);
                    linearLayout_nofile.setVisibility(View.GONE);
                    // Replaces slot 0 in place and keeps its isShow, so a repeat delivery leaves
                    // the group open or closed as it was; on an empty list the group is added as
                    // entry 0.
                    FileList temp = (FileList) msg.obj;
                    synchronized (BitmapList.photoCacheList) {
                        if (BitmapList.photoCacheList.size() > 0) {
                            temp.isShow = BitmapList.photoCacheList.get(0).isShow;
                            BitmapList.photoCacheList.set(0, temp);
                        } else {
                            BitmapList.photoCacheList.add(0, temp);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                } else if (msg.what == -2) {
                    hasFileAlbum = false;
                    if (!hasFileAPP) {
                        linearLayout_nofile.setVisibility(View.VISIBLE);
                        lv_header.setVisibility(View.GONE);
                    } else {
                        linearLayout_nofile.setVisibility(View.GONE);
                        // With the album empty but a second group present, that group in slot 1 is
                        // opened so its images show.
                        if (BitmapList.photoCacheList.size() > 1)
                            BitmapList.photoCacheList.get(1).isShow = true;
                    }
                    mAdapter.notifyDataSetChanged();
                } else if (msg.what == -3) {
                    lv_header.setVisibility(View.VISIBLE);
                    linearLayout_nofile.setVisibility(View.GONE);
                    FileList temp = (FileList) msg.obj;
                    synchronized (BitmapList.photoCacheList) {
                        // If -3 arrives first, an empty FileList reserves slot 0 and the list
                        // becomes [placeholder, temp]; a later -1 then overwrites the placeholder
                        // while keeping its isShow.
                        if (BitmapList.photoCacheList.size() <= 0) {
                            BitmapList.photoCacheList.add(0, new FileList());
                            BitmapList.photoCacheList.add(1, temp);
                        } else if (BitmapList.photoCacheList.size() > 1) {
                            BitmapList.photoCacheList.set(1, temp);
                        } else {
                            BitmapList.photoCacheList.add(1, temp);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    try {
                        // Setting this title first makes the click below target group 0. The click
                        // flips group 0's current isShow: an open group is closed and a closed one
                        // opened, with the arrow and gap following. Exceptions are printed and
                        // ignored.
                        tv_header.setText("手机相册");
                        lv_header.performClick();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == -4) {
                    hasFileAPP = false;
                    if (!hasFileAlbum) {
                        linearLayout_nofile.setVisibility(View.VISIBLE);
                        lv_header.setVisibility(View.GONE);
                    } else {
                        linearLayout_nofile.setVisibility(View.GONE);
                    }
                    mAdapter.notifyDataSetChanged();
                } else if (msg.what == 2) {
                    if (mainHandler != null) {
                        mainHandler.sendEmptyMessage(2);
                    }
                }
                // Returning false lets Handler.handleMessage run too, and a plain Handler leaves
                // that method empty.
                return false;
            }
        });

        // Both tasks run in parallel on the shared thread pool, so -1 and -3 can arrive in either
        // order.
        new ImageAlbumFileTask(getContext(), handler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        new ImageAPPFileTask(getContext(), handler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        initview();
        return view;
    }

    /**
     * 初始化界面
     */

    private void initview() {
        // Four cells per row, each with a 4 dp bottom gap. The same decor object is removed on
        // collapse and added again on expand.
        layoutManager = new GridLayoutManager(getContext(), 4);
        mRecyclerView.setLayoutManager(layoutManager);
        final RecyclerView.ItemDecoration decor = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, DensityUtil.dip2px(getContext(), 4f));
            }
        };
        mRecyclerView.addItemDecoration(decor);
        mAdapter = new ImageRecylerViewListAdapter(getContext(), handler, LayoutInflater.from(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        // The static list may already hold groups when the view is rebuilt, so the arrow starts
        // from group 0's saved state. With no groups yet, the icon is not set here.
        if (BitmapList.photoCacheList != null && BitmapList.photoCacheList.size() > 0) {
            if (BitmapList.photoCacheList.get(0).isShow) {
                iv_header.setImageResource(R.mipmap.hc_file_down);
            } else {
                iv_header.setImageResource(R.mipmap.hc_file_right);
            }
        }

        lv_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header toggles group 0 while its title reads exactly "手机相册" or while the
                // app group has not arrived yet; any other title, including a folder name set while
                // scrolling, toggles group 1. A tap before any scan has reported toggles nothing.
                if (BitmapList.photoCacheList.isEmpty()) {
                    return;
                }
                int index = 0;
                if (tv_header.getText().equals("手机相册") || BitmapList.photoCacheList.size() < 2) {
                } else {
                    index = 1;
                }
                System.out.println("::::::::::::::::::-----------------  " + index);
                Log.e("----", "现为：" + BitmapList.photoCacheList.get(index).isShow);
                // Unlike the audio list, the grid is not scrolled back to the top after a toggle.
                if (BitmapList.photoCacheList.get(index).isShow) {
                    mRecyclerView.removeItemDecoration(decor);
                    iv_header.setImageResource(R.mipmap.hc_file_right);
                    BitmapList.photoCacheList.get(index).isShow = false;
                    System.out.println("::::::::::::::::::-----------------  false");

                } else {
                    mRecyclerView.addItemDecoration(decor);
                    iv_header.setImageResource(R.mipmap.hc_file_down);
                    BitmapList.photoCacheList.get(index).isShow = true;
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cell 5 px below the top of the grid, at the header's horizontal middle,
                // gives its content description as the header title when it has one.
                View view = recyclerView.findChildViewUnder(lv_header.getMeasuredWidth() / 2, 5);
                if (view != null) {
                    if (view.getContentDescription() != null) {
                        tv_header.setText(String.valueOf(view.getContentDescription()));
                    }
                }
                // The cell just under the header's bottom edge is read by its integer tag. Type 1
                // sets group 0's folder name as the title, type 2 slides the header, and type 3
                // resets its offset.
                View touchView = recyclerView.findChildViewUnder(lv_header.getMeasuredWidth() / 2, lv_header.getMeasuredHeight() + 1);
                if (touchView != null) {
                    if (touchView.getTag() != null) {
                        int type = (int) touchView.getTag();

                        // With an 80 px header and the cell's top at 30, delta is -50 and the
                        // header moves up 50 px. When the top is at or above 0, the offset returns
                        // to 0.
                        int delta = touchView.getTop() - lv_header.getMeasuredHeight();
                        if (type == 1) {
                            tv_header.setText(BitmapList.photoCacheList.get(0).folderFileName);
                        } else if (type == 2) {
                            if (touchView.getTop() > 0) {
                                lv_header.setTranslationY(delta);
                            } else {
                                lv_header.setTranslationY(0);
                            }
                        } else if (type == 3) {
                            lv_header.setTranslationY(0);
                        }
                    }
                }
            }
        });
    }


    /**
     * Message 2 reaches the host only after this call.
     */
    public void setHandler(Handler handler) {
        this.mainHandler = handler;
    }

    /**
     * Refreshes the grid only if initview has run, but always sends 2 to the host handler, so
     * setHandler must have been called first.
     */
    public void update() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        mainHandler.sendEmptyMessage(2);
    }

    @Override
    public void onDestroy() {
        // Only a request for a garbage collection; the VM may ignore it.
        System.gc();
        super.onDestroy();
    }
}
