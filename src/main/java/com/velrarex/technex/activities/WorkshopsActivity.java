/*
 * Shows two workshop images that bounce in from the top and bottom, with captions that fade in
 * once the bounce ends. Tapping an image opens the in-house or outreach workshop screen. It also
 * sets up the navigation drawer titles through BaseActivity and keeps a writable database from
 * DatabaseHelper open until the helper is closed in onDestroy.
 */
package com.velrarex.technex.activities;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.velrarex.technex.R;
import com.velrarex.technex.db.DatabaseHelper;

public class WorkshopsActivity extends BaseActivity implements View.OnClickListener {
	/** Layout references	*/
	ImageView outreachImageView, inHouseImageView;
	TextView tvInHouse, tvOutreach;
	private String[] navMenuTitles;
	
	
	DatabaseHelper mHelper;
 	SQLiteDatabase db;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workshops);
        
        
        navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
        set(navMenuTitles, null);
        setTitle(getString(R.string.title_activity_workshops));
        
        mHelper = new DatabaseHelper(this);
 		// The writable database is opened here and closed in onDestroy.
 		db = mHelper.getWritableDatabase();
 		
        inHouseImageView	=	(ImageView) findViewById(R.id.imageViewInHouse);
        outreachImageView	=	(ImageView) findViewById(R.id.imageViewOutreach);
        
        tvInHouse			=	(TextView)	findViewById(R.id.textViewInHouse);
        tvOutreach			=	(TextView)	findViewById(R.id.textViewOutreach);
        
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/RobotoSlab-Light.ttf");
         
        tvInHouse.setTypeface(font);
        tvOutreach.setTypeface(font);
        inHouseImageView.setOnClickListener(this);
        outreachImageView.setOnClickListener(this);
        
        // Both bounces last 1500 ms, matching the delay below, so the captions appear only after
        // the images have landed.
        YoYo.with(Techniques.BounceInDown).duration(1500).playOn(inHouseImageView);
        YoYo.with(Techniques.BounceInUp).duration(1500).playOn(outreachImageView);
     
        // The captions are made visible before their fade starts, so they show only from this
        // point on.
        new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				tvInHouse.setVisibility(View.VISIBLE);
				tvOutreach.setVisibility(View.VISIBLE);
				YoYo.with(Techniques.FadeIn).duration(1000).playOn(tvInHouse);
				YoYo.with(Techniques.FadeIn).duration(1000).playOn(tvOutreach);
			}
		}, 1500);
    }
    
	@Override
	public void onClick(View v) {
		// Only the two image views register this listener; any other id falls through with no
		// action.
		switch(v.getId()){
		case R.id.imageViewOutreach:
			startActivity(new Intent(this,OutreachWorkshopActivity.class));
			break;
		case R.id.imageViewInHouse:
			startActivity(new Intent(this,InHouseWorkshopActivity.class));
			break;
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHelper.close();
	}

}
