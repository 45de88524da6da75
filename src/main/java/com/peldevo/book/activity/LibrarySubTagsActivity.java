/*
 * Shows the sub-tags of the tag passed in the "CurrentTag" intent extra as a list. Tapping one
 * opens TagBooksActivity and passes that sub-tag under the same extra key. Without the extra the
 * activity finishes at once, so the back button, the title and the adapter are never set up.
 */
package com.peldevo.book.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevo.book.R;
import com.peldevo.book.activity.adapter.LibraryTagsAdapter;
import com.peldevo.book.model.LibraryTag;

import java.util.ArrayList;

public class LibrarySubTagsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private ArrayList<LibraryTag> mSubTagList = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library_tags);
		
		ListView tagListView = (ListView) findViewById(R.id.tags_list);
		tagListView.setOnItemClickListener(this);
		
		LibraryTag currentTag = (LibraryTag) getIntent().getSerializableExtra("CurrentTag");
		if(currentTag != null){
			findViewById(R.id.library_tags_back).setOnClickListener(this);
			((TextView)findViewById(R.id.library_tags_title_text)).setText(currentTag.getTagName());
			mSubTagList = currentTag.getSubTagList();
			tagListView.setAdapter(new LibraryTagsAdapter(this, mSubTagList));
		}
		else{
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (R.id.library_tags_back == v.getId()) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// List positions index mSubTagList directly because this list adds no header views. Taps
		// can only come after the adapter from the non-null branch is installed, which is also
		// where mSubTagList gets set.
		LibraryTag tag = mSubTagList.get(pos);
		Intent intent = new Intent(this, TagBooksActivity.class);
		intent.putExtra("CurrentTag", tag);
		startActivity(intent);
	}

}
