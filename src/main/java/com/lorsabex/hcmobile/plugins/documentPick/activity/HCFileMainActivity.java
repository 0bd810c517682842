/*
 * Builds a file picker whose tabs and pager pages come from the boolean extras of the launching
 * intent. It adds one fragment for each kind asked for, in the fixed order image, video, audio,
 * document. The selection lives in the static HCConstants.selectFileList, which onCreate empties
 * and the done button copies into the result. Every fragment gets the same Handler, and a message
 * with what == 2 makes it recount the done button. A result for request code 7 makes the image
 * fragment update.
 */
package com.lorsabex.hcmobile.plugins.documentPick.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsabex.hcmobile.plugins.documentPick.fragment.AudioFragment;
import com.lorsabex.hcmobile.plugins.documentPick.fragment.DocumentFragment;
import com.lorsabex.hcmobile.plugins.documentPick.fragment.ImageFragment;
import com.lorsabex.hcmobile.plugins.documentPick.fragment.VideoFragment;
import com.lorsabex.hcmobile.plugins.documentPick.util.HCConstants;
import com.lorsabex.hcmobile.plugins.documentPick.view.NoScrollViewPager;
import com.lorsabex.inner_hcmobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件选择主界面：按传入的 Image/Video/Audio/Document 显示对应的页签，
 * 完成时以 RESULT_OK 回传 HCConstants.selectFileList（extra "list"）
 */
public class HCFileMainActivity extends AppCompatActivity {
    /**
     * Pager pages in tab order. addTab appends to this list, so a tab's index here equals its
     * pager position, and the adapter reads the list directly.
     */
    public final List<Fragment> fragments = new ArrayList<>();
    /**
     * Set only when the image tab is asked for, so onActivityResult can refresh it. It stays null
     * otherwise.
     */
    private ImageFragment imageFragment;
    private NoScrollViewPager viewPager;
    private TextView tv_done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hc_file_main_activity);
        //每次打开重新选择
        HCConstants.selectFileList.clear();
        HCConstants.hashMapThumb.clear();
        // The Handler is bound to the looper of the thread running onCreate, the main thread, so
        // updateDone touches the button there. Returning false leaves the message to the Handler's
        // own handleMessage as well.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 2) {
                    updateDone();
                }
                return false;
            }
        });
        viewPager = (NoScrollViewPager) findViewById(R.id.hc_file_main_pager);
        LinearLayout tabs = (LinearLayout) findViewById(R.id.hc_file_main_tabs);
        Intent intent = getIntent();
        // If no extra is true, no tab is added and the pager has no pages. The done button still
        // returns a list, which is empty after the clear above.
        if (intent.getBooleanExtra(HCConstants.FILE_Image, false)) {
            imageFragment = new ImageFragment();
            imageFragment.setHandler(handler);
            addTab(tabs, "图片", imageFragment);
        }
        if (intent.getBooleanExtra(HCConstants.FILE_VIDEO, false)) {
            VideoFragment videoFragment = new VideoFragment();
            videoFragment.setHandler(handler);
            addTab(tabs, "视频", videoFragment);
        }
        if (intent.getBooleanExtra(HCConstants.FILE_AUDIO, false)) {
            AudioFragment audioFragment = new AudioFragment();
            audioFragment.setHandler(handler);
            addTab(tabs, "音频", audioFragment);
        }
        if (intent.getBooleanExtra(HCConstants.FILE_DOCUMENT, false)) {
            DocumentFragment documentFragment = new DocumentFragment();
            documentFragment.setHandler(handler);
            addTab(tabs, "文档", documentFragment);
        }
        // The adapter serves pages straight from fragments. All addTab calls happen before this
        // line, and the adapter is never told of later changes.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });

        tv_done = (TextView) findViewById(R.id.hc_file_main_done);
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // Wraps the selection, as it stands at the tap, in a new ArrayList, the type this
                // extra takes.
                data.putStringArrayListExtra("list", new ArrayList<>(HCConstants.selectFileList));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        findViewById(R.id.hc_file_main_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Shows the starting count, which is 0 after the clear: with maxNum 9 it reads "完成(0/9)".
        updateDone();
    }

    /**
     * The position is taken before the add, so the new tab's click moves to the page just
     * appended. With image and audio asked for, image is page 0 and audio page 1. Width 0 with
     * weight 1 shares the tab row evenly, and the padding is in raw pixels.
     */
    private void addTab(LinearLayout tabs, String title, Fragment fragment) {
        final int position = fragments.size();
        fragments.add(fragment);
        TextView tab = new TextView(this);
        tab.setText(title);
        tab.setPadding(24, 16, 24, 16);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(position);
            }
        });
        tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    private void updateDone() {
        tv_done.setText("完成(" + HCConstants.selectFileList.size() + "/" + HCConstants.maxNum + ")");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //大图预览里可能改了选择
        if (requestCode == 7 && imageFragment != null) {
            imageFragment.update();
        }
    }
}
