/*
 * Shows the device's audio files as grouped rows in a RecyclerView under a sticky header, filled
 * by two background scan tasks that report through a main-thread Handler. Messages -1 and -3 put
 * file groups into slots 0 and 1 of the static BitmapList.audioCacheList, and -2 and -4 report an
 * empty scan. Message 0 opens MediaPlayerActivity on a path, and 2 is passed on to the host's
 * handler. The header expands or collapses group 0, and a scroll listener keeps the header's title
 * and offset in step with the rows beneath it. Every change to the cache list is followed by
 * notifyDataSetChanged on the adapter.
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
import com.lorsabex.hcmobile.plugins.documentPick.adapter.AudioRecylerViewListAdapter;
import com.lorsabex.hcmobile.plugins.documentPick.task.AudioAPPFileTask;
import com.lorsabex.hcmobile.plugins.documentPick.task.AudioAlbumFileTask;
import com.lorsabex.hcmobile.plugins.documentPick.util.BitmapList;
import com.lorsabex.hcmobile.plugins.documentPick.util.DensityUtil;
import com.lorsabex.hcmobile.plugins.documentPick.util.FileList;
import com.lorsabex.inner_hcmobile.R;

public class AudioFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private LinearLayoutManager layoutManager;
    private AudioRecylerViewListAdapter mAdapter;
    /**
     * Created in onCreateView and given to both scan tasks and the adapter, so it is null until
     * the view has been built.
     */
    public Handler handler;
    private LinearLayout lv_header;
    private TextView tv_header;
    private LinearLayout lv_header_line;
    private ImageView iv_header;
    private LinearLayout linearLayout_nofile;
    /**
     * Both start true and each one is cleared by its own empty-scan message; the no-file view
     * appears only once both are false, in whichever order the two reports arrive.
     */
    private boolean hasFileAlbum = true, hasFileAPP = true;
    /**
     * Host handler set through setHandler; message 2 is forwarded to it and dropped while it is
     * null.
     */
    private Handler mainHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hc_base_fragment, null);
        linearLayout_nofile = (LinearLayout) view.findViewById(R.id.hc_image_linearlayout_nofile);
        mRecyclerView = view.findViewById(R.id.hc_base_fragment_recyclerview);
        lv_header = view.findViewById(R.id.hc_fragmeng_header_lv);
        tv_header = view.findViewById(R.id.hc_fragmeng_header_tv);
        iv_header = view.findViewById(R.id.hc_fragmeng_header_iv);
        lv_header_line = view.findViewById(R.id.hc_fragmeng_header_line);
        lv_header_line.setVisibility(View.VISIBLE);
        // Built with no Looper argument, so it binds to the thread running onCreateView, the main
        // thread, and every case below runs on the UI thread even though the tasks post from pool
        // threads. The queue cannot drain until this method returns, so initview has created
        // mAdapter before any message is handled.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 0) {
                    // Message 0 carries the chosen file's path in obj.
                    String path = (String) msg.obj;
                    Intent intent = new Intent(getContext(), MediaPlayerActivity.class);
                    intent.putExtra("path", path);
                    intent.putExtra("type", "audio");
                    startActivity(intent);
                } else if (msg.what == -1) {
                    lv_header.setVisibility(View.VISIBLE);
                    linearLayout_nofile.setVisibility(View.GONE);
                    // Replaces slot 0 but carries over the old entry's isShow, so a repeat
                    // delivery neither opens nor closes the group: [old(isShow=true), app] becomes
                    // [temp(isShow=true), app].
                    FileList temp = (FileList) msg.obj;
                    synchronized (BitmapList.audioCacheList) {
                        if (BitmapList.audioCacheList.size() > 0) {
                            temp.isShow = BitmapList.audioCacheList.get(0).isShow;
                            BitmapList.audioCacheList.remove(0);
                        }
                        BitmapList.audioCacheList.add(0, temp);
                    }


                    mAdapter.notifyDataSetChanged();
                } else if (msg.what == -2) {
                    // The no-file view replaces the header only if the other scan has already
                    // reported empty as well; otherwise the other group stays on screen.
                    hasFileAlbum = false;
                    if (!hasFileAPP) {
                        linearLayout_nofile.setVisibility(View.VISIBLE);
                        lv_header.setVisibility(View.GONE);
                    } else {
                        linearLayout_nofile.setVisibility(View.GONE);
                    }
                    mAdapter.notifyDataSetChanged();

                } else if (msg.what == -3) {
                    lv_header.setVisibility(View.VISIBLE);
                    linearLayout_nofile.setVisibility(View.GONE);
                    FileList temp = (FileList) msg.obj;
                    synchronized (BitmapList.audioCacheList) {
                        // Adds an empty group when -3 arrives first, so entry 0 stays the album's.
                        if (BitmapList.audioCacheList.size() <= 0) {
                            BitmapList.audioCacheList.add(0, new FileList());
                        }
                        // The app files (AudioAPPFileTask already merged them with its cache in
                        // slot 1) take slot 1, the second group.
                        if (BitmapList.audioCacheList.size() > 1) {
                            BitmapList.audioCacheList.set(1, temp);
                        } else {
                            BitmapList.audioCacheList.add(1, temp);
                        }
                    }
                    // Forcing isShow to false before the click makes the listener take its expand
                    // branch, so group 0 always ends open with the down arrow and the row gap. Any
                    // exception from the click is printed and ignored.
                    mAdapter.notifyDataSetChanged();
                    try {
                        BitmapList.audioCacheList.get(0).isShow = false;
                        lv_header.performClick();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == -4) {
                    // Mirror of the -2 case, for the other scan.
                    hasFileAPP = false;
                    if (!hasFileAlbum) {
                        linearLayout_nofile.setVisibility(View.VISIBLE);
                        lv_header.setVisibility(View.GONE);
                    } else {
                        linearLayout_nofile.setVisibility(View.GONE);
                    }
                    mAdapter.notifyDataSetChanged();
                } else if (msg.what == 2) {
                    // Message 2 is only relayed, never acted on here.
                    if (mainHandler != null) {
                        mainHandler.sendEmptyMessage(2);
                    }
                }
                // Returning false lets Handler.handleMessage run as well, and a plain Handler
                // leaves that method empty.
                return false;
            }
        });
        // Both tasks run on the shared thread pool, so they scan in parallel and their messages
        // may arrive in either order; the -1 and -3 cases each build slot 0 and slot 1 to cope
        // with that.
        new AudioAlbumFileTask(getContext(), handler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new AudioAPPFileTask(getContext(), handler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        initview();
        return view;
    }

    private void initview() {
        layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        // Gives every row a 1 dp bottom gap, converted to pixels. The same decor object is removed
        // when group 0 collapses and added again when it expands.
        final RecyclerView.ItemDecoration decor = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, DensityUtil.dip2px(getContext(), 1f));
            }
        };
        mRecyclerView.addItemDecoration(decor);
        mAdapter = new AudioRecylerViewListAdapter(getContext(), handler, LayoutInflater.from(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        tv_header.setText("手机音频");
        lv_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before any scan has delivered files has no group to toggle.
                if (BitmapList.audioCacheList.isEmpty()) {
                    return;
                }
                // Either branch scrolls back to position 0 so that the toggled group is in view
                // under the header.
                if (BitmapList.audioCacheList.get(0).isShow) {
                    mRecyclerView.removeItemDecoration(decor);
                    iv_header.setImageResource(R.mipmap.hc_file_right);
                    BitmapList.audioCacheList.get(0).isShow = false;
                    layoutManager.scrollToPosition(0);
                } else {
                    mRecyclerView.addItemDecoration(decor);
                    iv_header.setImageResource(R.mipmap.hc_file_down);
                    BitmapList.audioCacheList.get(0).isShow = true;
                    layoutManager.scrollToPosition(0);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The row 5 px below the top of the list, at the header's horizontal middle,
                // supplies the title through its content description when it has one.
                View view = recyclerView.findChildViewUnder(lv_header.getMeasuredWidth() / 2, 5);
                if (view != null) {
                    if (view.getContentDescription() != null) {
                        tv_header.setText(String.valueOf(view.getContentDescription()));
                    }
                }
                // The row just below the header's bottom edge drives the header through its
                // integer tag. Type 1 sets the title to group 0's folder name, type 2 moves the
                // header, and type 3 puts it back in place.
                View touchView = recyclerView.findChildViewUnder(lv_header.getMeasuredWidth() / 2, lv_header.getMeasuredHeight() + 1);
                if (touchView != null) {
                    if (touchView.getTag() != null) {
                        int type = (int) touchView.getTag();
                        // With a 100 px header and the row's top at 60, delta is -40 and the
                        // header slides up by 40 px. Once the row's top reaches 0, the offset
                        // snaps back to 0.
                        int delta = touchView.getTop() - lv_header.getMeasuredHeight();
                        if (type == 1) {
                            tv_header.setText(BitmapList.audioCacheList.get(0).folderFileName);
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
     * Only after this call does message 2 reach the host.
     */
    public void setHandler(Handler handler) {
        this.mainHandler = handler;
    }

    @Override
    public void onDestroy() {
        // Only a request for a garbage collection; the VM is free to ignore it.
        System.gc();
        super.onDestroy();
    }
}
