/*
 * Adapter for library tag rows, each made of an icon and a name in a library_tags_item layout.
 * Rows are reused through a holder kept in the view's tag. getHolder is static and
 * package-visible, so ShuPengCategoryAdapter builds the same rows.
 */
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

	/**
	 * Views of one row, stored in the row's tag so that a recycled row skips the findViewById
	 * lookups.
	 */
	static class ViewHolder {
		View item;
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

	/**
	 * The holder of a library_tags_item row: convertView's, or that of a newly inflated row.
	 */
	static ViewHolder getHolder(Context context, View convertView, ViewGroup parent) {
		if (convertView != null) {
			// convertView must have been made by this method, since its tag has to be a
			// ViewHolder.
			return (ViewHolder) convertView.getTag();
		}
		ViewHolder holder = new ViewHolder();
		holder.item = LayoutInflater.from(context).inflate(R.layout.library_tags_item, parent, false);
		holder.tagIcon = (ImageView) holder.item.findViewById(R.id.tag_image);
		holder.tagText = (TextView) holder.item.findViewById(R.id.tag_text);
		holder.item.setTag(holder);
		return holder;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = getHolder(mContext, convertView, parent);
		LibraryTag tag = mTagList.get(position);
		holder.tagText.setText(tag.getTagName());
		// Both branches set the icon, so a recycled row never keeps the previous tag's image.
		// R.drawable.tag_icon is also the placeholder passed to the superclass.
		if (tag.isIconFixed()) {
			holder.tagIcon.setImageResource(R.drawable.tag_icon);
		} else {
			loadBitmap(tag.getTagIconUrl(), holder.tagIcon);
		}
		return holder.item;
	}
}
