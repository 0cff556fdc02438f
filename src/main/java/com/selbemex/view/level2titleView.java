/*
 * A section header with an icon, a title and a "more" link that opens a fuller list for the
 * section. setTitleText sets the title and the section type, decides whether the more link or the
 * refresh area shows, and picks the icon from the title text. The click listener set up in init
 * reads the stored type.
 */
package com.selbemex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbemex.Common.Commdata;
import com.selbemex.boosjapp.FabuhuiListActivity;
import com.selbemex.boosjapp.R;
import com.selbemex.boosjapp.level2Activity;

public class level2titleView extends FrameLayout{

	private TextView titleText;
	private TextView moreBtn;
	private ImageView titleIco;
	private LinearLayout updataBtn;
	private String moreType;
	private Activity mainActivity;

	
	public level2titleView(Context context) {
		super(context);
		// The cast requires an Activity, which starts the list screens and supplies the Commdata
		// application used as the intents' context.
		mainActivity=(Activity)context;
		init(context);
	}

	public level2titleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mainActivity=(Activity)context;
		init(context);
	}
	
	private void init(Context context){
		final Commdata app=(Commdata)mainActivity.getApplication();
		LayoutInflater.from(context).inflate(R.layout.level2title_layout, this);
		titleText = (TextView)findViewById(R.id.level_title);
		titleIco = (ImageView)findViewById(R.id.titleIco);
		moreBtn = (TextView)findViewById(R.id.moreBtn);
		updataBtn = (LinearLayout)findViewById(R.id.updataBtn);
		updataBtn.setVisibility(View.GONE);
		moreBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// moreType starts null, so setTitleText must have run with a non-null type before
				// a tap. Types other than video and conference do nothing.
				if(moreType.equals("video")){
					Intent intent = new Intent(app,level2Activity.class);
		 			intent.putExtra("name_key", titleText.getText().toString());
		 			mainActivity.startActivity(intent);
				}else if(moreType.equals("conference")){
					Intent intent=new Intent();
					intent.setClass(app, FabuhuiListActivity.class);
					mainActivity.startActivity(intent);
				}
			}
			
		});
	}

	/**
	 * is_exchange shows the refresh area in place of the more link, and an empty type also hides
	 * the link. Neither step shows the link again, so across calls it only moves toward hidden. A
	 * title matching one of the four fixed section names gets that section's icon; any other title
	 * keeps the icon from the layout.
	 */
	public void setTitleText(String text,boolean is_exchange,String _type){
		moreType = _type;
		titleText.setText(text);
		if(is_exchange){
			updataBtn.setVisibility(View.VISIBLE);
			moreBtn.setVisibility(View.GONE);
		}
		if(moreType.equals("")){
			moreBtn.setVisibility(View.GONE);
		}
		if(text.equals("今日精选")){
			titleIco.setImageDrawable(getResources().getDrawable(R.drawable.ico_home_jingx));
		}else if(text.equals("原创编舞")){
			titleIco.setImageDrawable(getResources().getDrawable(R.drawable.ico_home_yuanc));
		}else if(text.equals("广场舞公开课")){
			titleIco.setImageDrawable(getResources().getDrawable(R.drawable.ico_home_gkk));
		}else if(text.equals("新舞发布会")){
			titleIco.setImageDrawable(getResources().getDrawable(R.drawable.ico_home_xwfbh));
		}
	}
	
	
	public String getType(){
		return moreType;
	}
	
}
