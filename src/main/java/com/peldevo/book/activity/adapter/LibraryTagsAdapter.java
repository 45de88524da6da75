package com.peldevo.book.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.book.R;
import com.peldevo.book.model.LibraryTag;

import java.util.ArrayList;

/**
 * Lists library tags. Network tags fetch their icon by URL; a tag with a fixed icon shows the
 * built-in one.
 */
public class LibraryTagsAdapter extends BaseAdapterWithBitmap {

	private class ViewHolder {
		ImageView tagIcon;
		TextView tagText;
	}

	private ArrayList<LibraryTag> mTagList;

	public LibraryTagsAdapter(Context context, ArrayList<LibraryTag> tagList) {
		super(context, R.drawable.tag_icon);
		mTagList = tagList;
	}

	@Override
	public int getCount() {
		return mTagList.size();
	}

	@Override
	public Object getItem(int position) {
		return mTagList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.library_tags_item, parent, false);
			holder = new ViewHolder();
			holder.tagIcon = (ImageView) convertView.findViewById(R.id.tag_image);
			holder.tagText = (TextView) convertView.findViewById(R.id.tag_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LibraryTag tag = mTagList.get(position);
		holder.tagText.setText(tag.getTagName());
		if (tag.isIconFixed()) {
			holder.tagIcon.setImageResource(R.drawable.tag_icon);
		} else {
			loadBitmap(tag.getTagIconUrl(), holder.tagIcon);
		}
		return convertView;
	}
}
