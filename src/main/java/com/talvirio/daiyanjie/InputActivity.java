/*
 * Collects one piece of free text and returns it to the calling activity. The inputtype extra
 * picks the title (6, 7 or 8, with 7 also reading starname) and is reused as the result code.
 * Finishing returns the trimmed text in inputcontent, while the back button or back key returns an
 * empty string, so the caller tells a cancel apart by the empty content.
 */
package com.talvirio.daiyanjie;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class InputActivity extends BaseActivity1 implements OnClickListener {
	ImageView back_btn;
	EditText et_xinde;
	LinearLayout ll_finish;
	TextView tv_title;
	/**
	 * inputtype defaults to 0 when the extra is missing, and then the layout's own title is kept.
	 */
	int inputtype = 0;String starname="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_input);
		Intent intent = this.getIntent();
		inputtype = intent.getIntExtra("inputtype", 0);
		if(inputtype==7){
			starname = intent.getStringExtra("starname");
		}
		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		ll_finish = (LinearLayout) findViewById(R.id.ll_finish);
		ll_finish.setOnClickListener(this);
		et_xinde = (EditText) findViewById(R.id.et_xinde);
		tv_title=(TextView)findViewById(R.id.tv_title);
		if(inputtype==6){
			tv_title.setText("购物分享");
		}else if(inputtype==7){
			tv_title.setText("想对"+starname+"说的话");
		}else if(inputtype==8)
		{
			tv_title.setText("品牌信息");
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back_btn:
			intent.putExtra("inputcontent","");
			setResult(inputtype,intent);
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_of_right);
			break;
		case R.id.ll_finish:
			// Only non-blank text after trimming is accepted. Otherwise a prompt is passed to
			// sendHandlerMessage and the screen stays open.
			if(!et_xinde.getText().toString().trim().equals("")&&et_xinde.getText().toString().trim()!=null)
			{
				intent.putExtra("inputcontent", et_xinde.getText().toString()
						.trim());
				setResult(inputtype, intent);
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_of_right);
			}else{
				sendHandlerMessage("请输入你想说的内容!");
			}	
			break;
		}
	}
	@Override
	public void onResume() 
	{
		super.onResume();
		MobclickAgent.onPageStart("InputActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		MobclickAgent.onPageEnd("InputActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns the same empty result as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) 
		{
			Intent intent = new Intent();
			intent.putExtra("inputcontent","");
			setResult(inputtype, intent);
			finish();
			overridePendingTransition(R.anim.in_from_left,R.anim.out_of_right);
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
