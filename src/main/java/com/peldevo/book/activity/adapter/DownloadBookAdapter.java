/*
 * Lists waiting and active downloads from the given list. Each row shows the book name, its size,
 * a drawable-level progress bar and a percentage, plus a button that stops an active download or
 * removes a waiting one. Rows are recycled through a ViewHolder stored as the view tag.
 */
package com.peldevo.book.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.book.R;
import com.peldevo.book.core.util.CommonUtils;
import com.peldevo.book.core.util.FileUtils;
import com.peldevo.book.model.DownloadBook;

import java.util.List;

public class DownloadBookAdapter extends BaseAdapter {

    private List<DownloadBook> mDownloadBooks;

    private Context mContext;

    /**
     * Holds the child views found once, so a recycled row skips findViewById.
     */
    private class ViewHolder {
        public TextView BookNameView;

        public ImageView DownloadingProgress;

        public TextView BookSizeView;

        public TextView ProgressTextView;

        public ImageView DeleteView;
    }

    public DownloadBookAdapter(Context context, List<DownloadBook> downloadBooks) {
        mContext = context;
        mDownloadBooks = downloadBooks;
    }

    @Override
    public int getCount() {
        return mDownloadBooks.size();
    }

    @Override
    public Object getItem(int position) {
        return mDownloadBooks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.download_book_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.DownloadingProgress = (ImageView) convertView
                    .findViewById(R.id.loading_progress);
            viewHolder.BookNameView = (TextView) convertView.findViewById(R.id.book_name);
            viewHolder.BookSizeView = (TextView) convertView.findViewById(R.id.book_size);
            viewHolder.ProgressTextView = (TextView) convertView.findViewById(R.id.progress_text);
            viewHolder.DeleteView = (ImageView) convertView.findViewById(R.id.delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        DownloadBook downloadBook = mDownloadBooks.get(position);
        int fileSize = downloadBook.getFileSize();
        int progress = downloadBook.getProgress();
        // Fraction done, or 0 when the size is 0, which avoids dividing by zero. For example, 512
        // of 2048 gives 0.25.
        float downloadScale = fileSize == 0 ? 0 : (float) progress / (float) fileSize;

        viewHolder.BookNameView.setText(downloadBook.getBookName());

        // Drawable levels run from 0 to 10000, so 0.25 becomes level 2500.
        viewHolder.DownloadingProgress.setImageLevel((int) (10000 * downloadScale));

        // Only an active download shows its percent and, when known, its size. A waiting one shows
        // a waiting label instead.
        if (downloadBook.isDownloading()) {
            viewHolder.ProgressTextView.setText(CommonUtils.getPercent(progress, fileSize) + "%");
            if (fileSize > 0) {
                viewHolder.BookSizeView.setVisibility(View.VISIBLE);
                viewHolder.BookSizeView.setText(FileUtils.readableFileSize(fileSize));
            } else {
                // INVISIBLE keeps the size field's space in the layout.
                viewHolder.BookSizeView.setVisibility(View.INVISIBLE);
            }
        } else {
            viewHolder.ProgressTextView.setText("等待中...");
            viewHolder.BookSizeView.setVisibility(View.INVISIBLE);
            viewHolder.DeleteView.setVisibility(View.VISIBLE);
        }

        // The listener is set again on each bind, so its captured position matches the row now
        // shown. Tapping an active download only stops it and keeps the row. A waiting one is
        // removed from the caller's list, which shifts later positions, and the list then redraws.
        viewHolder.DeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDownloadBooks.get(position).isDownloading()) {
                    mDownloadBooks.get(position).stopDownloading();
                } else {
                    mDownloadBooks.remove(position);
                }
                DownloadBookAdapter.this.notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
