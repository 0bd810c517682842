/*
 * Pages through full-size images in a ViewPager, taken either from the current selection or from
 * one group of BitmapList.photoCacheList. The check icon adds or removes the shown image in the
 * shared HCConstants.selectFileList, with additions capped at maxNum. showState redraws the page
 * counter and the check icon after every page change and every toggle. RESULT_OK is set in
 * onCreate, so leaving by any way reports it to the caller.
 */
package com.lorsabex.hcmobile.plugins.documentPick.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsabex.hcmobile.plugins.documentPick.adapter.GridPreviewAdapter;
import com.lorsabex.hcmobile.plugins.documentPick.util.BitmapList;
import com.lorsabex.hcmobile.plugins.documentPick.util.FileList;
import com.lorsabex.hcmobile.plugins.documentPick.util.HCConstants;
import com.lorsabex.inner_hcmobile.R;

import java.util.ArrayList;

/**
 * 大图预览：isSelect 为 true 时翻看已选图片，否则翻看 photoCacheList 第 index 组，从 id 那张开始；
 * 右上角勾选可改选择，返回时 RESULT_OK
 */
public class HCImagePreviewActivity extends AppCompatActivity {
    /**
     * Paths the pager shows, filled once in onCreate. Page i shows pathList.get(i), whatever later
     * happens to the selection.
     */
    public final ArrayList<String> pathList = new ArrayList<>();
    private ViewPager viewPager;
    private TextView tv_index;
    private ImageView iv_check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hc_image_preview_activity);
        viewPager = (ViewPager) findViewById(R.id.hc_image_preview_pager);
        tv_index = (TextView) findViewById(R.id.hc_image_preview_index);
        iv_check = (ImageView) findViewById(R.id.hc_image_preview_check);

        int current = 0;
        if (getIntent().getBooleanExtra("isSelect", false)) {
            // A copy of the selection, so unchecking an image here leaves its page in place and
            // only changes its icon.
            pathList.addAll(HCConstants.selectFileList);
        } else {
            int index = getIntent().getIntExtra("index", 0);
            // An index past the end of the cache leaves pathList empty and the pager blank.
            if (BitmapList.photoCacheList.size() > index) {
                FileList group = BitmapList.photoCacheList.get(index);
                for (Long id : group.imagePathCacheList) {
                    // Paths follow the group's id order. An id missing from imagePathCacheMap adds
                    // a null path.
                    pathList.add(group.imagePathCacheMap.get(id));
                }
                // indexOf gives -1 when the id is absent or the extra is missing, since the
                // default is -1. Math.max turns that into page 0.
                current = Math.max(0, group.imagePathCacheList.indexOf(getIntent().getLongExtra("id", -1)));
            }
        }
        viewPager.setAdapter(new GridPreviewAdapter(this, pathList));
        // The listener is attached before setCurrentItem, so a jump to a later page redraws
        // through onPageSelected. The direct showState call covers page 0, where no page change
        // fires.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showState(position);
            }
        });
        viewPager.setCurrentItem(current);
        showState(current);

        iv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no pages, getCurrentItem's 0 would be past the end of pathList.
                if (pathList.isEmpty()) {
                    return;
                }
                String path = pathList.get(viewPager.getCurrentItem());
                if (HCConstants.selectFileList.contains(path)) {
                    HCConstants.selectFileList.remove(path);
                } else if (HCConstants.selectFileList.size() >= HCConstants.maxNum) {
                    Toast.makeText(HCImagePreviewActivity.this, "最多只能选" + HCConstants.maxNum + "个文件", Toast.LENGTH_LONG).show();
                } else {
                    HCConstants.selectFileList.add(path);
                }
                showState(viewPager.getCurrentItem());
            }
        });
        findViewById(R.id.hc_image_preview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setResult(RESULT_OK);
    }

    private void showState(int position) {
        tv_index.setText((position + 1) + "/" + pathList.size());
        // The bound check covers an empty pathList, where the counter reads "1/0" and the icon
        // shows unchecked.
        boolean checked = position < pathList.size() && HCConstants.selectFileList.contains(pathList.get(position));
        iv_check.setImageResource(checked ? R.mipmap.hc_file_check : R.mipmap.hc_file_uncheck);
    }
}
