/*
 * Takes the book's download info list when built and shows each entry's format and size once the
 * dialog is created. On a tap it passes the tapped position to the listener and then closes. That
 * position is the entry's index in book.getDownloadInfos().
 */
package com.peldevo.book.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevo.book.R;
import com.peldevo.book.model.ShuPengBook;
import com.peldevo.book.network.json.ShuPengBookDownloadInfo;

import java.util.List;

/**
 * Lists a ShuPeng book's download links by format and size. A tap reports the link's position
 * and closes the dialog.
 */
public class DownloadInfoDialog extends Dialog implements AdapterView.OnItemClickListener {

	public interface OnDownloadInfoClickListener {
		void onDownloadInfoClicked(int position);
	}

	/**
	 * Taken once in the constructor. Both the rows and the reported positions index this list, so
	 * it must stay unchanged while the dialog is open.
	 */
	private List<ShuPengBookDownloadInfo> mDownloadInfos;
	private OnDownloadInfoClickListener mListener;

	public DownloadInfoDialog(Context context, int theme, ShuPengBook book) {
		super(context, theme);
		mDownloadInfos = book.getDownloadInfos();
	}

	public void setOnDownloadInfoClickListener(OnDownloadInfoClickListener l) {
		mListener = l;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shupeng_downloadinfo_dialog);
		ListView listView = (ListView) findViewById(R.id.download_info_list);
		listView.setAdapter(new DownloadInfoAdapter());
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With no listener, a tap only closes the dialog.
		if (mListener != null) {
			mListener.onDownloadInfoClicked(position);
		}
		dismiss();
	}

	/**
	 * Row positions equal list indexes, and getItemId returns the position as well.
	 */
	class DownloadInfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDownloadInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mDownloadInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when there is no recycled row. Both texts are set every time, so a
			// reused row shows the right entry.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.shupeng_downloadinfo_item, parent, false);
			}
			ShuPengBookDownloadInfo info = mDownloadInfos.get(position);
			((TextView) convertView.findViewById(R.id.download_address)).setText(info.getFormat());
			((TextView) convertView.findViewById(R.id.book_size)).setText(info.getSize());
			return convertView;
		}
	}
}
