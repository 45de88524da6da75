/*
 * Shows one image full screen in a TouchImageView with zoom buttons. toImageView stores the
 * ImageData in a static field and starts the activity, and onCreate reads that field to fill the
 * view. Taps on the container, and single clicks reported by TouchImageView, both show and hide
 * the zoom bar through isHidden. The zoom buttons call the view's scale methods, and finish adds a
 * fade transition.
 */
package com.peldevo.book.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.peldevo.book.R;
import com.peldevo.book.image.ImageData;
import com.peldevo.book.view.TouchImageView;

public class ImageViewActivity extends BaseActivity implements TouchImageView.ImageListener, View.OnClickListener {
    private LinearLayout container;
    private LinearLayout zoomBar;
    private TouchImageView touchImageView;
    /**
     * Static so toImageView can hand the image over before the activity exists. It is never
     * cleared, so the last image stays referenced until the next call replaces it.
     */
    private static ImageData imageData;
    /**
     * Shared by container taps and singleClick, so either kind of tap flips the same state.
     */
    private boolean isHidden = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer);
        container = (LinearLayout)findViewById(R.id.image_container);
        zoomBar = (LinearLayout)findViewById(R.id.image_oper);
        findViewById(R.id.btn_zoom_out).setOnClickListener(this);
        findViewById(R.id.btn_zoom_in).setOnClickListener(this);
        container.setOnClickListener(this);
        DisplayMetrics dm =getResources().getDisplayMetrics();
        // The screen size in pixels is passed so the view knows the display bounds it works in.
        touchImageView = new TouchImageView(this, dm.widthPixels, dm.heightPixels, this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        touchImageView.setLayoutParams(lp);
        // When no image was handed over, the view is added empty.
        if(imageData!=null){
            touchImageView.setImageBitmap(imageData.getFullSizeBitmap());
        }
        container.addView(touchImageView);
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.image_container:
                isHidden = !isHidden;
                zoomBar.setVisibility(isHidden ? View.GONE : View.VISIBLE);
                break;
            case R.id.btn_zoom_in:
                if(touchImageView!=null){
                    touchImageView.setBigScale();
                }
                break;
            case R.id.btn_zoom_out:
                if(touchImageView!=null){
                    touchImageView.setSmallScale();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called by TouchImageView for a single tap and does the same as a tap on the container.
     */
    @Override
    public void singleClick() {
        isHidden = !isHidden;
        zoomBar.setVisibility(isHidden ? View.GONE : View.VISIBLE);
    }

    /**
     * The return values of these callbacks are read by TouchImageView; this activity takes no
     * other action on double clicks or drags.
     */
    @Override
    public boolean doubleClick(){
        return true;
    }
    
    @Override
    public boolean dragPrev(){
        return false;
    }
    
    @Override
    public boolean dragNext(){
        return false;
    }
    
    /**
     * The fade animations are set right after finish so they replace the default close transition.
     */
    @Override
    public void finish(){
        super.finish();
        this.overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
    }
    
    /**
     * Must be called with the image to show. The data goes through the static field and not
     * through the Intent.
     */
    public static void toImageView(Context context, ImageData imgData){
        imageData = imgData;
        Intent intent = new Intent(context, ImageViewActivity.class);
        context.startActivity(intent);
        
    }
}
