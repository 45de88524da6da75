package com.peldevo.book.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.peldevo.book.model.ShuPengCategory;

import java.util.ArrayList;

/**
 * Lists ShuPeng top categories, each with the resource icon it carries.
 */
public class ShuPengCategoryAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ShuPengCategory> mCategories;

	public ShuPengCategoryAdapter(Context context, ArrayList<ShuPengCategory> categories) {
		mContext = context;
		mCategories = categories;
	}

	@Override
	public int getCount() {
		return mCategories.size();
	}

	@Override
	public Object getItem(int position) {
		return mCategories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LibraryTagsAdapter.ViewHolder holder = LibraryTagsAdapter.getHolder(mContext, convertView, parent);
		ShuPengCategory category = mCategories.get(position);
		holder.tagText.setText(category.getName());
		holder.tagIcon.setImageResource(category.getIconId());
		return holder.item;
	}
}
