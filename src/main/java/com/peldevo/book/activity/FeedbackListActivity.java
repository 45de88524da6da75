/*
 * Shows the user's feedback and any replies as a paged list, loaded from a JSON web API. onResume
 * clears mFeedbackList and calls loadData("") for the first page, and each footer tap in onClick
 * calls loadData with the last item's id to get the next page. loadData fetches on a worker thread
 * and posts the outcome to mHandler. mHandler runs on the UI thread, where it parses pages into
 * mFeedbackList, sets hasMore and switches the list, empty view and footer. FeedbackAdapter
 * renders mFeedbackList directly, so the list is changed only on the UI thread, followed by
 * notifyDataSetChanged.
 */
package com.peldevo.book.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldevo.book.R;
import com.peldevo.book.XgBookConfig;
import com.peldevo.book.activity.adapter.BaseAdapterWithBitmap;
import com.peldevo.book.core.util.CommonUtils;
import com.peldevo.book.core.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackListActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * Set in onCreate and also used by FeedbackAdapter.getView, so it must exist before the list
     * builds any row.
     */
    private LayoutInflater mInflater;
    /**
     * The list the adapter reads. Rows are appended only by parseFeedItem on the UI thread, and
     * onResume empties it before each reload.
     */
    private List<FeedbackItem> mFeedbackList = new ArrayList<FeedbackItem>();
    
    private ListView mListView;
    private FeedbackAdapter mAdapter;
    private RelativeLayout mFooterLayout;
    protected View mFooterView;
    protected ProgressBar mFooterProgress;
    protected TextView mFooterText;
    private LinearLayout mFeedbackNone;
    /**
     * Used together with times converted to milliseconds in getView.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Sent as the count parameter, so each request asks for at most 10 items.
     */
    private static final int MAX_PAGE_COUNT = 10;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_list);
        mInflater = LayoutInflater.from(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_new_feed).setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.list_feed);
        // The footer is inflated and added before setAdapter, which older ListView versions
        // require for a footer to show.
        mFooterView = mInflater.inflate(R.layout.list_footer_more, null);
        mFeedbackNone = (LinearLayout) findViewById(R.id.feedback_none);
        mFooterLayout =(RelativeLayout) mFooterView.findViewById(R.id.footer_view_layout);
        mFooterText = (TextView) mFooterView.findViewById(R.id.footer_text);
        mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.footer_progress);
        mListView.addFooterView(mFooterView);
        mAdapter = new FeedbackAdapter(this);
        mListView.setAdapter(mAdapter);
        // Nothing is loaded here; the first request comes from onResume, which also runs right
        // after onCreate.
        mFooterView.setOnClickListener(this);
    }
    
    /**
     * One feedback entry and at most one reply. The reply fields stay null when the entry has no
     * reply, and getView checks replyId to decide.
     */
    class FeedbackItem {
        public String feedbackItemId;
        public String feedbackContent;
        public String feedbackTime;
        public String feedbackUserId;
        public String feedbackUserName;
        public String feedbackUserAvatar;
        
        public String replyId;
        public String replyUserId;
        public String replyUsername;
        public String replyAvatar;
        public String replyContent;
        public String replyTime;
    }
    
    /**
     * Expects a JSON array of objects, each with id, content, time, a user object (id, username,
     * avatar) and a reply array, and appends one FeedbackItem per object. On a JSONException, the
     * items parsed before the bad element stay in the list and the rest are dropped.
     */
    private void parseFeedItem(String responseText) {
        try {
            JSONArray jsons = new JSONArray(responseText);
            FeedbackItem feedItem = null;
            for(int index = 0; index < jsons.length(); ++index) {
                feedItem = new FeedbackItem();
                JSONObject obj = jsons.getJSONObject(index);
                feedItem.feedbackItemId = obj.getString("id");
                feedItem.feedbackContent = obj.getString("content");
                feedItem.feedbackTime = obj.getString("time");
                JSONObject userObj = obj.getJSONObject("user");
                feedItem.feedbackUserId = userObj.getString("id");
                feedItem.feedbackUserName = userObj.getString("username");
                feedItem.feedbackUserAvatar = userObj.getString("avatar");
                
                JSONArray replyArray = obj.getJSONArray("reply");
                int len = replyArray.length();
                if (len > 0) {
                    JSONObject item = null;
                    // Each pass overwrites the same reply fields, so only the last reply in the
                    // array is kept; e.g. with two replies, the second one is shown.
                    for(int j = 0; j < len; j++) {
                        item = replyArray.getJSONObject(j);
                        feedItem.replyId = item.getString("id");
                        JSONObject replyUserObj = item.getJSONObject("user");
                        feedItem.replyUserId = replyUserObj.getString("id");
                        feedItem.replyUsername = replyUserObj.getString("username");
                        feedItem.replyAvatar = replyUserObj.getString("avatar");
                        feedItem.replyContent = item.getString("content");
                        feedItem.replyTime = item.getString("time");
                    }
                }
                
                // Added only after every field has been read, so an object that throws never
                // reaches the list.
                mFeedbackList.add(feedItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }       
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.btn_back: {
            finish();
            break;
        }
        case R.id.btn_new_feed: {
            Intent intent = new Intent(this, FeedbackActivity.class);
            startActivity(intent);
            break;
        }
        // The next page is asked for by the id of the last item held; e.g. if the last item's id
        // is "57", the request carries maxid=57. Nothing is requested while the list is empty or
        // that id is empty.
        case R.id.footer_view_layout: {
            if(hasMore){
                int count = mFeedbackList.size();
                if (count > 0 ) {
                    FeedbackItem lastFeed = mFeedbackList.get(count - 1);
                    String maxId = lastFeed.feedbackItemId;
                    if (!TextUtils.isEmpty(maxId)) {
                        loadData(maxId);
                    }
                }
            } else{
                // Once a load has reported no more data, a tap just hides the footer.
                mFooterView.setVisibility(View.GONE);
            }
            break;
            
        }
        default:
            break;
        }
    }

    /**
     * Reset to true in onResume, set to false by mHandler when a load comes back empty, and read
     * by the footer tap.
     */
    private boolean hasMore = true;
    /** Counts the loads started, so only the last one's outcome reaches the list. */
    private int mLoads = 0;
    /**
     * Builds the request and fetches it on a new thread. The outcome goes to mHandler: 0 means a
     * page came back, 1 means nothing came back for a maxid, and 2 means nothing came back on the
     * first page. An empty maxId means the first page and leaves maxid out of the URL.
     */
    private void loadData(final String maxId) {
        // The footer shows loading until mHandler replaces the text with more or no_more.
        mFooterText.setText(getString(R.string.loading));
        mFooterProgress.setVisibility(View.VISIBLE);
        String uuid = XgBookConfig.getDeviceId(this);
        int deviceType = 8;
        int version = XgBookConfig.getCurrentVersionCode(this);
        String userID = XgBookConfig.getUserId(this);

        StringBuilder builder = new StringBuilder(String.format("http://api.feed-reader.example/i/feedback/get.json?udid=%1$s&devicetype=%2$d&key=YOUR_API_KEY&version=%3$d",
                uuid, deviceType, version));
        // The account parameter is sent only for a signed-in user, i.e. when the stored user id is
        // non-empty.
        if (!TextUtils.isEmpty(userID)) {
            builder.append("&xianguoaccount=" + userID);
        }
        if (!TextUtils.isEmpty(maxId)) {
            builder.append("&maxid=" + maxId);
        }
        builder.append("&count=" + MAX_PAGE_COUNT);
        final String url = builder.toString();
        // The load number is taken on the UI thread before the thread starts and travels back as
        // arg1. For example, if a footer tap starts load 3 and onResume then starts load 4, the
        // reply to load 3 carries 3, not 4.
        final int load = ++mLoads;
        (new Thread() {
            @Override
            public void run() {
                String strResp = HttpUtils.callAPI(url);
                // A missing reply, or one of 10 characters or fewer, counts as no data; e.g. the
                // empty array "[]" has length 2.
                if (null == strResp || strResp.length() <= 10) {
                    int msgWhat = TextUtils.isEmpty(maxId) ? 2 : 1;
                    mHandler.obtainMessage(msgWhat, load, 0).sendToTarget();
                } else {
                    // The raw body is only passed along; it is parsed on the UI thread in
                    // mHandler.
                    mHandler.obtainMessage(0, load, 0, strResp).sendToTarget();
                }
            }
        }).start();
    }
    
    /**
     * Created as a field while the activity is constructed on the main thread. messages from the
     * loader thread are therefore handled on the UI thread, and all view changes after a load
     * happen here. A page is parsed into mFeedbackList here too, since the list's adapter reads it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A load that a later one replaced, e.g. a page asked for before onResume cleared the
            // list, is dropped.
            if (msg.arg1 != mLoads) {
                return;
            }
            switch (msg.what) {
            // A page arrived: its items are appended, the list shows and the footer offers more.
            case 0: {
                parseFeedItem((String) msg.obj);
                findViewById(R.id.list_feed).setVisibility(View.VISIBLE);
                mFeedbackNone.setVisibility(View.GONE);
                mFooterLayout.setVisibility(View.VISIBLE);
                mFooterText.setVisibility(View.VISIBLE);
                mFooterText.setText(getString(R.string.more));
                mFooterProgress.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
                break;
            }
            // A later page came back empty: the list stays, the footer is hidden and hasMore stops
            // further requests.
            case 1: {
                findViewById(R.id.list_feed).setVisibility(View.VISIBLE);
                mFeedbackNone.setVisibility(View.GONE);
                mFooterLayout.setVisibility(View.GONE);
                mFooterText.setVisibility(View.VISIBLE);
                mFooterText.setText(getString(R.string.no_more));
                mFooterProgress.setVisibility(View.GONE);
                hasMore = false;
                break;
            }
            // The first page came back empty: the list is hidden and the feedback_none view is
            // shown.
            case 2: {
                findViewById(R.id.list_feed).setVisibility(View.INVISIBLE);
                mFeedbackNone.setVisibility(View.VISIBLE);
                mFooterText.setVisibility(View.INVISIBLE);
                mFooterProgress.setVisibility(View.GONE);
                hasMore = false;
            }
            default:
                break;
            }
        }
    };
    
    /**
     * Runs after onCreate and on every return to this screen, e.g. back from FeedbackActivity. It
     * always drops the held items and reloads from the first page, so the list reflects the server
     * again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mFeedbackList.size() > 0) {
            mFeedbackList.clear();
        }
        hasMore = true;
        loadData("");
    }
    
    /**
     * Reads mFeedbackList from the activity. The base class gets default_avater and provides
     * loadBitmap for the avatars.
     */
    class FeedbackAdapter extends BaseAdapterWithBitmap {
        class FeedViewHolder {
            ImageView feedAvatar;
            TextView feedTitle;
            TextView feedContent;
            TextView feedTime;
            
            RelativeLayout replyLayout;
            ImageView replyAvatar;
            TextView replyTitle;
            TextView replyContent;
            TextView replyTime;
        }
        
        public FeedbackAdapter(Context c) {
            super(c, R.drawable.default_avater);
        }

        @Override
        public int getCount() {
            return mFeedbackList.size();
        }

        @Override
        public Object getItem(int position) {
            return mFeedbackList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, since items have no numeric key here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FeedViewHolder viewHolder = null;
            // New rows are inflated once and their views kept in a FeedViewHolder tag. Recycled
            // rows reuse the holder, so every field below must be set on each call.
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.feedback_list_item, null);
                viewHolder = new FeedViewHolder();
                viewHolder.feedAvatar = (ImageView) convertView.findViewById(R.id.feed_avatar);
                viewHolder.feedContent = (TextView) convertView.findViewById(R.id.feed_content);
                viewHolder.feedTitle = (TextView) convertView.findViewById(R.id.feed_title);
                viewHolder.feedTime = (TextView) convertView.findViewById(R.id.feed_time);
              
                viewHolder.replyLayout = (RelativeLayout) convertView.findViewById(R.id.reply_layout);
                viewHolder.replyAvatar = (ImageView) convertView.findViewById(R.id.reply_avatar);
                viewHolder.replyContent = (TextView) convertView.findViewById(R.id.reply_content);
                viewHolder.replyTitle = (TextView) convertView.findViewById(R.id.reply_title);
                viewHolder.replyTime = (TextView) convertView.findViewById(R.id.reply_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (FeedViewHolder) convertView.getTag();
            }
            FeedbackItem feedItem = mFeedbackList.get(position);
            // The default image is set explicitly when there is no avatar URL, so a recycled row
            // never keeps the previous row's avatar.
            if (!TextUtils.isEmpty(feedItem.feedbackUserAvatar)) {
                this.loadBitmap(feedItem.feedbackUserAvatar, viewHolder.feedAvatar);
            } else {
                viewHolder.feedAvatar.setImageResource(R.drawable.default_avater);
            }
            viewHolder.feedTitle.setText(feedItem.feedbackUserName);
            viewHolder.feedContent.setText(feedItem.feedbackContent);
            
            // The server time is in seconds, as a string, and is turned into milliseconds; e.g.
            // "120" becomes 120000. A non-numeric value makes Long.parseLong throw.
            long time = Long.parseLong(feedItem.feedbackTime);
            viewHolder.feedTime.setText(CommonUtils.timeConvert(time * 1000L, TIME_FORMAT));
            //reply
            if (!TextUtils.isEmpty(feedItem.replyId)) {
                viewHolder.replyLayout.setVisibility(View.VISIBLE);
                
                viewHolder.replyTitle.setText(feedItem.replyUsername);
                viewHolder.replyContent.setText(feedItem.replyContent);

                long replyTime = Long.parseLong(feedItem.replyTime);
                viewHolder.replyTime.setText(CommonUtils.timeConvert(replyTime * 1000L, TIME_FORMAT));
            } else {
                viewHolder.replyLayout.setVisibility(View.GONE);
            }
            
            return convertView;
        }
        
    }

}
