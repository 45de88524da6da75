/*
 * Runs the welcome screen: it shows the stored cover saying, logs the install channel once per new
 * version, and then opens MainTabActivity. The jump happens on a tap of the flip icon, on a
 * leftward fling, or 3 seconds after InitAsyncTask finishes on each resume. canHomeIn is shared by
 * these paths. The tap, the fling, the back key and onPause set it to false, and the timed jump
 * runs only while it is still true, which keeps it from firing after the user has acted or left.
 */
package com.peldevo.book.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.peldevo.book.R;
import com.peldevo.book.XgBookConfig;
import com.peldevo.book.model.CoverItem;
import com.peldevo.book.network.NetworkMonitor;
import com.peldevo.book.service.CoverItemService;

import java.util.HashMap;
import java.util.Map;

public class LaunchActivity extends BaseActivity implements View.OnClickListener{
    
    private ImageView flipView;
    
    private GestureDetector gestureDetector;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        sendChannelInfo();
        this.setUpView();
    }
     
    private void setUpView(){
        flipView = (ImageView)findViewById(R.id.flip_icon);
        flipView.setOnClickListener(this);
        TextView sayingText = (TextView) findViewById(R.id.saying);
        TextView authorText = (TextView) findViewById(R.id.author_text);
        // The saying is split into text and author. For example, "A<br>B" shows "A" and "B", while
        // "A——B" shows "A" and "——B", with the dash put back before the author. Text with neither
        // marker is shown whole.
        CoverItem coverItem = XgBookConfig.getCoverItem(this);
        if (null != coverItem) {
            String sayings = coverItem.getContent();
            if (sayings.indexOf("<br>") != -1) {
                String[] strs = sayings.split("<br>");
                sayingText.setText(strs[0]);
                authorText.setText(strs[1]);
            }
            else if (sayings.indexOf("——") != -1) {
                String[] strs = sayings.split("——");
                sayingText.setText(strs[0]);
                authorText.setText("——" + strs[1]);
            } else {
                sayingText.setText(sayings);
            }
        }
        // A fling that ends more than 50 pixels to the left of its start, e.g. from x=300 to
        // x=200, opens the book list at once.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                    float velocityY) { 
                if(e1.getX() - e2.getX()>50.0f){
                    canHomeIn=false;
                    toBookList();
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
            });
    
    }
    
    /**
     * Events go to the views first so the flip icon still gets its click, and then every event
     * also reaches the gesture detector. The detector's result is what is returned.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        return gestureDetector.onTouchEvent(ev);
    }
    
    @Override
    protected void onPause() {
        // A jump still pending is dropped; the next resume starts a new one.
        canHomeIn=false;
        super.onPause();
    }
    
    @Override
    public void onResume() {
        canHomeIn=true;
        // A new task starts on each resume, and its timer starts only when the task finishes.
        new InitAsyncTask().execute();
        super.onResume();
    }
    
    
    /**
     * The welcome screen finishes so that going back from the main tabs does not return to it.
     */
    private void toBookList(){
        Intent bookIntent = new Intent(this, MainTabActivity.class);
        startActivity(bookIntent);
        finish();
    }
    
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(R.id.flip_icon==id){
            canHomeIn=false;
            // Disabled so a second tap cannot start the main screen again.
            flipView.setEnabled(false);
            toBookList();
        }
    }  
    
    /**
     * Logs the CHANNEL meta-data value to Flurry only when the current version code is above the
     * saved one, then saves the new code. The code is saved only after logging, so if the package
     * lookup fails, the next launch tries again.
     */
    private void sendChannelInfo() {
        int oldVersion = XgBookConfig.getSavedVersionCode(this);
        int newVersion = XgBookConfig.getCurrentVersionCode(this);
        if (newVersion > oldVersion) {
            try {
                ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(),
                        PackageManager.GET_META_DATA);
                Bundle bundle = appInfo.metaData;
                Map<String, String> eventParams = new HashMap<String, String>();
                eventParams.put(getString(R.string.event_channel_item), bundle.getString("CHANNEL"));
                FlurryAgent.logEvent(getString(R.string.event_channels_name), eventParams);
                XgBookConfig.saveVersionCode(newVersion, this);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * True while the timed jump may still run. onResume sets it, and every other path to the list
     * or out of the screen clears it.
     */
    private boolean canHomeIn=true;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Leaving with back also cancels the timed jump.
        if(KeyEvent.KEYCODE_BACK == keyCode)
            canHomeIn=false;
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Loads the cover item in the background when the network is connected and returns whether it
     * tried. onPostExecute schedules the jump whatever the result.
     */
    class InitAsyncTask extends AsyncTask<Void, Void, Boolean>{
        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result = false;
            if (NetworkMonitor.isNetworkConnected(LaunchActivity.this)) {
                // The saying on screen was already set in setUpView before this runs.
                CoverItemService.loadCoverItem();
                result = true;
            }
            return result;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Runnable delayedJump = new Runnable(){
                @Override
                public void run() {
                    // canHomeIn is checked when the delay ends and not when the jump is posted, so
                    // an action taken during the 3 seconds wins.
                    if(canHomeIn){
                        canHomeIn=false;
                        toBookList();
                    }
                }
            };
            // Posted on flipView so it runs on the UI thread after 3000 ms.
            flipView.postDelayed(delayedJump, 3000l);
        }
        
    }

}
