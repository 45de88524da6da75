/*
 * Draws each category with LibraryTagsAdapter's shared row and holder, setting the category's name
 * and its own icon resource.
 */
package com.peldevo.book.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.peldevo.book.model.ShuPengCategory;

import java.util.ArrayList;

/**
 * Lists ShuPeng top categories, each with the resource icon it carries.
 */
public class ShuPengCategoryAdapter extends ArrayAdapter<ShuPengCategory> {

	public ShuPengCategoryAdapter(Context context, ArrayList<ShuPengCategory> categories) {
		// Resource id 0 is passed because getView builds its rows through getHolder and never uses
		// ArrayAdapter's default inflation.
		super(context, 0, categories);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LibraryTagsAdapter.ViewHolder holder = LibraryTagsAdapter.getHolder(getContext(), convertView, parent);
		ShuPengCategory category = getItem(position);
		holder.tagText.setText(category.getName());
		holder.tagIcon.setImageResource(category.getIconId());
		return holder.item;
	}
}
