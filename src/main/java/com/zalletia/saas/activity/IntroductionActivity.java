/*
 * Feature-introduction screen that bolds three headings and sizes six images so each keeps its
 * aspect ratio across the screen width, minus 20 dp.
 */
package com.zalletia.saas.activity;

import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.util.CommonTitleBar;

public class IntroductionActivity extends BaseActivity implements View.OnClickListener{
	
	ImageView iv1;
	ImageView iv2;
	ImageView iv3;
	ImageView iv4;
	ImageView iv5;
	ImageView iv6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 自定义一个导航栏布局
		CommonTitleBar.getTitleBar(this, "功能介绍");
		setContentView(R.layout.activity_introduction);
		iniView();
	}

	/**
	 * Each height is (screen width minus 20 dp) times the image's height/width ratio.
	 */
	private void iniView(){
		TextView text = (TextView) findViewById(R.id.activity_i_tv);   
		TextPaint tp = text.getPaint(); 
		tp.setFakeBoldText(true);  
		
		TextView text2 = (TextView) findViewById(R.id.activity_i_tv2);   
		TextPaint tp2 = text2.getPaint(); 
		tp2.setFakeBoldText(true);  
		
		TextView text3 = (TextView) findViewById(R.id.activity_i_tv3);   
		TextPaint tp3 = text3.getPaint(); 
		tp3.setFakeBoldText(true);  
		
		// getWidth on the default display gives the raw pixel width.
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();// 屏幕宽（像素，如：480px）  
		float density = getResources().getDisplayMetrics().density; 
		
		iv1 = (ImageView)findViewById(R.id.iv1);
		LinearLayout.LayoutParams para;  
		// Each image uses its own LayoutParams object, keeping its own width and margin
		// settings. Each height is set just before that image is assigned the params.
		para = (LinearLayout.LayoutParams) iv1.getLayoutParams();    
		// Only the subtraction is cast to int; the multiply and divide then use integer
		// arithmetic. For example, width 480 and density 1.5 give 450, then 450*629/728 = 388.
		para.height = (int)(screenWidth-20*density)*629/728;      
		iv1.setLayoutParams(para); 
		iv2 = (ImageView)findViewById(R.id.iv2);
		para = (LinearLayout.LayoutParams) iv2.getLayoutParams();
		para.height = (int)(screenWidth-20*density)*629/661;      
		iv2.setLayoutParams(para); 
		iv3 = (ImageView)findViewById(R.id.iv3);
		para = (LinearLayout.LayoutParams) iv3.getLayoutParams();
		para.height = (int)(screenWidth-20*density)*613/755; 
		iv3.setLayoutParams(para); 
		iv4 = (ImageView)findViewById(R.id.iv4);
		para = (LinearLayout.LayoutParams) iv4.getLayoutParams();
		para.height = (int)(screenWidth-20*density)*613/676; 
		iv4.setLayoutParams(para); 
		iv5 = (ImageView)findViewById(R.id.iv5); 
		para = (LinearLayout.LayoutParams) iv5.getLayoutParams();
		para.height = (int)(screenWidth-20*density)*620/646; 
		iv5.setLayoutParams(para); 
		iv6 = (ImageView)findViewById(R.id.iv6); 
		para = (LinearLayout.LayoutParams) iv6.getLayoutParams();
		para.height = (int)(screenWidth-20*density)*628/710; 
		iv6.setLayoutParams(para); 
	}
	
	
	/**
	 * Nothing happens on click, and iniView registers no view with this listener.
	 */
	@Override
	public void onClick(View v) {
		
		
	}
}
