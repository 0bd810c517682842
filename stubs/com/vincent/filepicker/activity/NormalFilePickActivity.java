// Stands in for the vincent file picker's NormalFilePickActivity (not served here): lists the
// MediaStore files whose names end with one of the extra "Suffix" entries, lets the user tick up to
// "MaxNumber" of them and returns them as "ResultPickFILE" (NormalFile list) with RESULT_OK.
package com.vincent.filepicker.activity;

import android.app.Activity;
import android.database.Cursor;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.vincent.filepicker.filter.entity.NormalFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class NormalFilePickActivity extends Activity {
    public final ArrayList<NormalFile> files = new ArrayList<>();
    public ListView list;
    public Button done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int max = getIntent().getIntExtra("MaxNumber", 1);
        String[] suffix = getIntent().getStringArrayExtra("Suffix");
        ArrayList<String> names = new ArrayList<>();
        String[] projection = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MIME_TYPE};
        Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, null, null, null);
        while (cursor != null && cursor.moveToNext()) {
            String path = cursor.getString(0);
            if (path != null && hasSuffix(path, suffix) && new File(path).isFile()) {
                files.add(new NormalFile(path, cursor.getString(1)));
                names.add(new File(path).getName());
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        list = new ListView(this);
        list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (list.getCheckedItemCount() > max) {
                    list.setItemChecked(position, false);
                }
            }
        });
        done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<NormalFile> picked = new ArrayList<>();
                SparseBooleanArray checked = list.getCheckedItemPositions();
                for (int i = 0; i < files.size(); i++) {
                    if (checked.get(i)) {
                        picked.add(files.get(i));
                    }
                }
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("ResultPickFILE", picked));
                finish();
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(done);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
    }

    private static boolean hasSuffix(String path, String[] suffix) {
        String lower = path.toLowerCase(Locale.ROOT);
        for (int i = 0; suffix != null && i < suffix.length; i++) {
            if (lower.endsWith("." + suffix[i].toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }
}
