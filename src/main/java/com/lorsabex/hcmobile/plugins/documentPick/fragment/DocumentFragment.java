/*
 * Builds a flat list of document paths from one MediaStore query when the view is created, and
 * renders it through an inline adapter whose taps write straight into the shared selection list.
 */
package com.lorsabex.hcmobile.plugins.documentPick.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsabex.hcmobile.plugins.documentPick.util.HCConstants;
import com.lorsabex.inner_hcmobile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's documents: MediaStore files of an application/* or text/* type. A tap ticks or
 * unticks the file in HCConstants.selectFileList and sends 2 to the host handler.
 */
public class DocumentFragment extends Fragment {
	/**
	 * Host handler notified with message 2 after each tap; no one is notified while it is null.
	 */
	private Handler mainHandler;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View view = inflater.inflate(R.layout.hc_base_fragment, null);
		// Filled once here and read by the adapter, so the list never changes after the view is
		// built; picking up new files needs a new view.
		final List<String> pathList = new ArrayList<>();
		view.findViewById(R.id.hc_fragmeng_header_line).setVisibility(View.GONE);
		// The column order matters: index 0 is the path and index 1 is the MIME type, as read in
		// the loop below.
		String[] projection = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MIME_TYPE};
		// No selection is passed, so the whole external files table is read and then filtered by
		// MIME prefix in Java, on the thread that builds the view.
		Cursor cursor = getContext().getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, null, null, null);
		// a null cursor (the media provider is unavailable) lists nothing
		while (cursor != null && cursor.moveToNext()) {
			String mime = cursor.getString(1);
			// A row with a null MIME type is skipped; for example application/pdf and text/plain
			// pass, while image/png does not.
			if (mime != null && (mime.startsWith("application/") || mime.startsWith("text/"))) {
				pathList.add(cursor.getString(0));
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		// The no-file view is set visible only here and is never hidden, which holds because the
		// list cannot grow.
		if (pathList.isEmpty()) {
			view.findViewById(R.id.hc_image_linearlayout_nofile).setVisibility(View.VISIBLE);
		}
		RecyclerView recyclerView = view.findViewById(R.id.hc_base_fragment_recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setAdapter(new RecyclerView.Adapter() {
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				View row = inflater.inflate(R.layout.hc_listview_adpater_layout, parent, false);
				// Each row hides its own group header, so the list shows no grouping.
				row.findViewById(R.id.hc_fragmeng_header_lv).setVisibility(View.GONE);
				return new RecyclerView.ViewHolder(row) {
				};
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
				final String path = pathList.get(position);
				final ImageView imageView_check = holder.itemView.findViewById(R.id.hc_listview_adpater_image_check);
				// The tick is taken from the shared selection on every bind, because a recycled
				// row would otherwise keep the previous file's icon.
				imageView_check.setImageResource(HCConstants.selectFileList.contains(path) ? R.mipmap.hc_file_check : R.mipmap.hc_file_uncheck);
				((TextView) holder.itemView.findViewById(R.id.hc_listview_adpater_tv_name)).setText(new File(path).getName());
				holder.itemView.findViewById(R.id.hc_listview_adpater_linerlayout).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A selected path is removed; otherwise it is added only while the
						// selection is below HCConstants.maxNum. With maxNum 3 and three paths
						// already chosen, a fourth tap shows the toast and adds nothing.
						if (HCConstants.selectFileList.contains(path)) {
							HCConstants.selectFileList.remove(path);
						} else if (HCConstants.selectFileList.size() >= HCConstants.maxNum) {
							Toast.makeText(getContext(), "最多只能选" + HCConstants.maxNum + "个文件", Toast.LENGTH_LONG).show();
						} else {
							HCConstants.selectFileList.add(path);
						}
						imageView_check.setImageResource(HCConstants.selectFileList.contains(path) ? R.mipmap.hc_file_check : R.mipmap.hc_file_uncheck);
						// Message 2 is sent even when the cap blocked the add and nothing changed.
						if (mainHandler != null) {
							mainHandler.sendEmptyMessage(2);
						}
					}
				});
			}

			@Override
			public int getItemCount() {
				return pathList.size();
			}
		});
		return view;
	}

	public void setHandler(Handler handler) {
		this.mainHandler = handler;
	}
}
