package com.peldevo.book.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.book.R;
import com.peldevo.book.model.ShuPengCategory;

import java.util.ArrayList;

/**
 * Lists ShuPeng top categories, each with the resource icon it carries.
 */
public class ShuPengCategoryAdapter extends BaseAdapter {

	private class ViewHolder {
		ImageView categoryIcon;
		TextView categoryText;
	}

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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.library_tags_item, parent, false);
			holder = new ViewHolder();
			holder.categoryIcon = (ImageView) convertView.findViewById(R.id.tag_image);
			holder.categoryText = (TextView) convertView.findViewById(R.id.tag_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShuPengCategory category = mCategories.get(position);
		holder.categoryText.setText(category.getName());
		holder.categoryIcon.setImageResource(category.getIconId());
		return convertView;
	}
}
