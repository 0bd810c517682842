/*
 * Shows the device's video groups in a RecyclerView with a sticky, collapsible header, filled by
 * two background tasks that report through one main-thread Handler. onCreateView builds that
 * handler, starts the album and app tasks, and then initview wires up the adapter, the header
 * click and the scroll listener. Results go into BitmapList.videoCacheList: slot 0 holds the album
 * group and slot 1 the app group. Each result code from -1 to -4 refreshes the adapter. A code 0
 * message opens MediaPlayerActivity, and code 2 is forwarded to the handler given through
 * setHandler.
 */
package com.lorsabex.hcmobile.plugins.documentPick.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsabex.hcmobile.plugins.documentPick.activity.MediaPlayerActivity;
import com.lorsabex.hcmobile.plugins.documentPick.adapter.VideoRecylerViewListAdapter;
import com.lorsabex.hcmobile.plugins.documentPick.task.VideoAPPFileTask;
import com.lorsabex.hcmobile.plugins.documentPick.task.VideoAlbumFileTask;
import com.lorsabex.hcmobile.plugins.documentPick.util.BitmapList;
import com.lorsabex.hcmobile.plugins.documentPick.util.DensityUtil;
import com.lorsabex.hcmobile.plugins.documentPick.util.FileList;
import com.lorsabex.inner_hcmobile.R;

public class VideoFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private VideoRecylerViewListAdapter mAdapter;
    /**
     * Null until onCreateView runs. The same instance is handed to both tasks and to the adapter,
     * so all their messages arrive in the one callback below.
     */
    public Handler handler;

    private LinearLayout linearLayout_nofile;
    private LinearLayout lv_header;
    private TextView tv_header;
    private LinearLayout lv_header_line;
    private ImageView iv_header;

    /**
     * Both flags start true so the empty view appears only after both sources report nothing. If
     * -2 arrives first, hasFileAPP is still true and the view stays hidden. The later -4 then sees
     * hasFileAlbum false and shows it.
     */
    private boolean hasFileAlbum = true;
    private boolean hasFileAPP = true;
    private LinearLayoutManager layoutManager;
    /**
     * fragment发送消息
     */
    private Handler mainHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.hc_base_fragment, null);
        linearLayout_nofile = (LinearLayout) inflate.findViewById(R.id.hc_image_linearlayout_nofile);
        mRecyclerView = (RecyclerView) inflate.findViewById(R.id.hc_base_fragment_recyclerview);
        lv_header = (LinearLayout) inflate.findViewById(R.id.hc_fragmeng_header_lv);
        tv_header = (TextView) inflate.findViewById(R.id.hc_fragmeng_header_tv);
        iv_header = (ImageView) inflate.findViewById(R.id.hc_fragmeng_header_iv);
        lv_header_line = (LinearLayout) inflate.findViewById(R.id.hc_fragmeng_header_line);
        lv_header_line.setVisibility(View.VISIBLE);
        // The Handler is bound to the looper of the thread running onCreateView, so its callback
        // cannot run before this method returns. That is why mAdapter, which is only assigned
        // later in initview, is already set when the first result is handled.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                System.out.println(":::::::::::::::::::::" + msg.what);
                if (msg.what == 0) {
                    // For code 0, msg.obj carries the path of the video to play.
                    String path = (String) msg.obj;
                    Intent intent = new Intent(getContext(), MediaPlayerActivity.class);
                    intent.putExtra("path", path);
                    intent.putExtra("type", "video");
                    startActivity(intent);
                } else if (msg.what == -1) {
                    lv_header.setVisibility(View.VISIBLE);
                    linearLayout_nofile.setVisibility(View.GONE);
                    FileList fileList = (FileList) msg.obj;
                    // The new album list replaces slot 0 but inherits the old entry's isShow, so a
                    // refresh does not fold a group the user had opened. Holding the list's
                    // monitor keeps the remove-then-insert pair together for any other code that
                    // locks the same list.
                    synchronized (BitmapList.videoCacheList) {
                        if (BitmapList.videoCacheList.size() > 0) {
                            fileList.isShow = BitmapList.videoCacheList.get(0).isShow;
                            BitmapList.videoCacheList.remove(0);
                        }
                        BitmapList.videoCacheList.add(0, fileList);
                    }
                    mAdapter.notifyDataSetChanged();
                } else if (msg.what == -2) {
                    // The album reported nothing. If app results are present, slot 1 is marked
                    // shown so its files appear without a header tap.
                    hasFileAlbum = false;
                    if (!hasFileAPP) {
                        linearLayout_nofile.setVisibility(View.VISIBLE);
                        lv_header.setVisibility(View.GONE);
                    } else {
                        linearLayout_nofile.setVisibility(View.GONE);
                        if (BitmapList.videoCacheList.size() > 1) {
                            BitmapList.videoCacheList.get(1).isShow = true;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                } else if (msg.what == -3) {
                    lv_header.setVisibility(View.VISIBLE);
                    linearLayout_nofile.setVisibility(View.GONE);
                    FileList fileList = (FileList) msg.obj;
                    // The app results (VideoAPPFileTask already merged them with its cache in slot
                    // 1) take slot 1; a placeholder keeps slot 0 for the album when the list is
                    // still empty.
                    synchronized (BitmapList.videoCacheList) {
                        if (BitmapList.videoCacheList.size() <= 0) {
                            BitmapList.videoCacheList.add(0, new FileList());
                        }
                        if (BitmapList.videoCacheList.size() > 1) {
                            BitmapList.videoCacheList.set(1, fileList);
                        } else {
                            BitmapList.videoCacheList.add(1, fileList);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    // isShow is forced to false first so that the simulated header click always
                    // takes the toggle's expand branch. After app results arrive, slot 0 therefore
                    // ends expanded, with the down icon and the row gap added.
                    try {
                        BitmapList.videoCacheList.get(0).isShow = false;
                        lv_header.performClick();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == -4) {
                    // Mirrors -2 for the app source: the empty view is shown only if the album has
                    // already reported nothing.
                    hasFileAPP = false;
                    if (!hasFileAlbum) {
                        linearLayout_nofile.setVisibility(View.VISIBLE);
                        lv_header.setVisibility(View.GONE);
                    } else {
                        linearLayout_nofile.setVisibility(View.GONE);
                    }
                    mAdapter.notifyDataSetChanged();
                } else if (msg.what == 2) {
                    // Code 2 is passed straight on to the handler from setHandler.
                    if (mainHandler != null) {
                        mainHandler.sendEmptyMessage(2);
                    }
                }
                // Returning false lets the Handler's own handleMessage run after this callback as
                // well.
                return false;
            }
        });
        // Both tasks run on the thread-pool executor, so they scan in parallel instead of waiting
        // in the default serial queue. Their results can arrive in either order, which is why the
        // flags and slot handling above do not assume an order.
        new VideoAlbumFileTask(getContext(), handler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new VideoAPPFileTask(getContext(), handler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        initview();
        return inflate;
    }

    private void initview() {
        layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration decor = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Leaves a 1 dp gap below each row. The header toggle removes this decoration on
                // collapse and adds it back on expand.
                outRect.set(0, 0, 0, DensityUtil.dip2px(getContext(), 1));
            }
        };
        mRecyclerView.addItemDecoration(decor);
        // The adapter gets the same handler, so it can post code 0 and other messages back into
        // the callback above.
        mAdapter = new VideoRecylerViewListAdapter(getContext(), handler, LayoutInflater.from(getContext()));
        mRecyclerView.setAdapter(mAdapter);

        tv_header.setText("手机视频");
        lv_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("::::::::::::::::::::::::::::::::::::::::::::::: xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
                // A click before any result has arrived has no group to toggle.
                if (BitmapList.videoCacheList.isEmpty()) {
                    return;
                }
                // The isShow flag of slot 0 decides the state. The icon, the decoration and the
                // flag flip together, and the list scrolls back to the top so the header lines up
                // with the first row again.
                if (BitmapList.videoCacheList.get(0).isShow) {
                    mRecyclerView.removeItemDecoration(decor);
                    iv_header.setImageResource(R.mipmap.hc_file_right);
                    BitmapList.videoCacheList.get(0).isShow = false;
                    layoutManager.scrollToPosition(0);
                } else {
                    mRecyclerView.addItemDecoration(decor);
                    iv_header.setImageResource(R.mipmap.hc_file_down);
                    BitmapList.videoCacheList.get(0).isShow = true;
                    layoutManager.scrollToPosition(0);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Probes the child 5 px below the list's top at the header's horizontal centre. A
                // row that carries a content description gives the folder name now at the top.
                View topView = recyclerView.findChildViewUnder(lv_header.getMeasuredWidth() / 2, 5);
                if (topView != null && topView.getContentDescription() != null) {
                    String folderName = String.valueOf(topView.getContentDescription());
                    tv_header.setText(folderName);
                }
                // A second probe just below the header's bottom edge. The row's int tag says what
                // kind of row is about to slide under the header.
                View stickyInfoView = recyclerView.findChildViewUnder(lv_header.getMeasuredWidth() / 2, lv_header.getMeasuredHeight() + 1);
                if (stickyInfoView != null && stickyInfoView.getTag() != null) {
                    int type = (int) stickyInfoView.getTag();
                    // dealtY is negative while a divider overlaps the header. With a 40 px header
                    // and a divider whose top is at 30, it is -10, so the header is shifted up 10
                    // px as if pushed by the next group.
                    int dealtY = stickyInfoView.getTop() - lv_header.getMeasuredHeight();
                    if (type == 1) {/*内容时*/
                        tv_header.setText(BitmapList.videoCacheList.get(0).folderFileName);
                    } else if (type == 2) {/*分割线时*/
                        if (stickyInfoView.getTop() > 0) {/*当Header和分割线接触时*/
                            lv_header.setTranslationY(dealtY);
                        } else {
                            lv_header.setTranslationY(0);
                        }
                    } else if (type == 3) {/*又分隔文件夹*/
                        lv_header.setTranslationY(0);
                    }
                }
            }
        });

    }

    /**
     * The field is read only when a code 2 message arrives, so this can be called before or after
     * onCreateView.
     */
    public void setHandler(Handler handler) {
        this.mainHandler = handler;
    }

    @Override
    public void onDestroy() {
        // This only asks the runtime for a collection before the normal teardown, and the runtime
        // may ignore the request.
        System.gc();
        super.onDestroy();
    }
}
