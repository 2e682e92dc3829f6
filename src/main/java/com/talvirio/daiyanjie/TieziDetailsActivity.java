/*
 * Shows one post's details, a two-item preview of its comments, and the like, favourite, share,
 * comment and exchange actions for it. Each request runs on its own Thread that builds a
 * JSONObject, passes it to HasSdk.setPublic with a method name, and posts it to the
 * R.string.appurl endpoint. The raw response goes to the handler hd under a paired what code: 4/5
 * for details, 23/24 to remove a favourite, 25/26 to add one, 27/28 for a like, 44/45 for the
 * comment list and 46/47 to send a comment. hd parses the response on the main thread and updates
 * the views. tid, is_favlate, url and the share_* strings are shared between the handler and the
 * click listeners.
 */
package com.talvirio.daiyanjie;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.doublefi123.diary.widget.CircularImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.talvirio.daiyanjie.adapter.HorizontaltieziAdapter;
import com.talvirio.daiyanjie.model.PinglunInfo;
import com.talvirio.daiyanjie.model.ShareInfo;
import com.talvirio.daiyanjie.model.TiedetailsInfo;
import com.talvirio.daiyanjie.utils.CustomProgressDialog;
import com.talvirio.daiyanjie.utils.HasSdk;
import com.talvirio.daiyanjie.utils.HttpConBase;
import com.talvirio.daiyanjie.utils.IsPhone;
import com.talvirio.daiyanjie.utils.MyHorizontaltieziScrollView;
import com.talvirio.daiyanjie.utils.ParseJsonCommon;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The shared onClick below is registered only on back_btn and ll_share; every other clickable view
 * gets its own anonymous listener in onCreate.
 */
public class TieziDetailsActivity extends BaseActivity1 implements OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, because window features
		// cannot be requested once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.layout_tiezi_details);
		back_btn=(ImageView) this.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		// tid is read once here and reused by every request thread, the all-comments screen and
		// the share data.
		tid = this.getIntent().getStringExtra("id");
		// Both lists exist before any thread starts, so the handler branches never see them unset.
		praiseList = new ArrayList<Object>();
		pinlunList = new ArrayList<Object>();
		//实例化CircularImage对象   
		fensi_image=(CircularImage)this.findViewById(R.id.fensi_image);
		fensi_name=(TextView)this.findViewById(R.id.fensi_name);
		iv_first_image1=(ImageView)this.findViewById(R.id.iv_first_image1);
		iv_first_image2=(ImageView)this.findViewById(R.id.iv_first_image2);
		iv_first_image3=(ImageView)this.findViewById(R.id.iv_first_image3);
		iv_first_image4=(ImageView)this.findViewById(R.id.iv_first_image4);
		// Pixel width of the default display. It later becomes both the width and the height of
		// each post image, so on a 1080-pixel-wide screen every picture is laid out 1080 by 1080.
		width = this.getWindowManager().getDefaultDisplay().getWidth();
		tv_content=(TextView) this.findViewById(R.id.tv_content);
		tv_bianji= (TextView)this.findViewById(R.id.tv_bianji);
		ll_bianji=(LinearLayout)this.findViewById(R.id.ll_bianji);
        ll_tosay = (LinearLayout)this.findViewById(R.id.ll_tosay);
        tv_tosay= (TextView)this.findViewById(R.id.tv_tosay);
        tv_tosay_content = (TextView)this.findViewById(R.id.tv_tosay_content);
		ll_zan=(LinearLayout)this.findViewById(R.id.ll_zan);
		tv_number = (TextView)this.findViewById(R.id.tv_number);
		id_horizontalScrollView=(MyHorizontaltieziScrollView)this.findViewById(R.id.id_horizontalScrollView);
		iv_tiezi_shouchang=(ImageView)this.findViewById(R.id.iv_tiezi_shouchang);
		ll_share = (LinearLayout)this.findViewById(R.id.ll_share);
		ll_tozan = (LinearLayout)this.findViewById(R.id.ll_tozan);
		ll_shouchang = (LinearLayout)this.findViewById(R.id.ll_shouchang);
		bt_duihuan = (Button)this.findViewById(R.id.bt_duihuan);
		ll_allpinlun = (LinearLayout)this.findViewById(R.id.ll_allpinlun);
		ll_pinlun1 = (LinearLayout)this.findViewById(R.id.ll_pinlun1);
		ll_pinlun2 = (LinearLayout)this.findViewById(R.id.ll_pinlun2);
		iv_pinlun1=(CircularImage)this.findViewById(R.id.iv_pinlun1);
		tv_pinlun_name1=(TextView)this.findViewById(R.id.tv_pinlun_name1);
		tv_pinlun_time1=(TextView)this.findViewById(R.id.tv_pinlun_time1);
		tv_pinlun_content1=(TextView)this.findViewById(R.id.tv_pinlun_content1);
		iv_pinlun2=(CircularImage)this.findViewById(R.id.iv_pinlun2);
		tv_pinlun_name2=(TextView)this.findViewById(R.id.tv_pinlun_name2);
		tv_pinlun_time2=(TextView)this.findViewById(R.id.tv_pinlun_time2);
		tv_pinlun_content2=(TextView)this.findViewById(R.id.tv_pinlun_content2);
		tv_pinlun_number=(TextView)this.findViewById(R.id.tv_pinlun_number);
		ll_morepinglun=(LinearLayout)this.findViewById(R.id.ll_morepinglun);
		et_title_pinlun=(EditText)this.findViewById(R.id.et_title_pinlun);
		ll_send=(LinearLayout)this.findViewById(R.id.ll_send);
		ll_share.setOnClickListener(this);
		// sv_all and ll_buttom become visible only after a successful detail response, and are
		// hidden again on any detail failure.
		sv_all = (ScrollView)this.findViewById(R.id.sv_all);
		ll_buttom = (LinearLayout)this.findViewById(R.id.ll_buttom);
		//创建ImageLoader配置文件
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
		// The loader singleton is initialised here before any displayImage call in hd; the
		// imageLoader field refers to the same singleton.
		ImageLoader.getInstance().init(config);
		// The stub, empty-URI and failure cases all show the same placeholder. RGB_565 stores 2
		// bytes per pixel instead of the 4 used by ARGB_8888, which halves decoded bitmap memory.
		options = new DisplayImageOptions.Builder().
				showStubImage(R.drawable.backgroud_picture1).
				showImageForEmptyUri(R.drawable.backgroud_picture1).
				showImageOnFail(R.drawable.backgroud_picture1).
				cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		// With no connection, neither request starts and no dialog opens, so the views keep the
		// visibility set in the layout.
		if(!getNetConnection()){
			sendHandlerMessage("请检查您的网络是否已连接!");
		}else{
			// Both requests share one progress dialog, but only the detail result (codes 4 and 5)
			// stops it. The two threads run at the same time and their responses may reach hd in
			// either order; the handler branches do not depend on each other.
			CustomProgressDialog.createDialog(this, "正在下载数据中...");
			new StarThread().start();
			new PinlunThread().start();
		}
		ll_morepinglun.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The id is passed under the extra key "tid" here, while this activity itself
				// receives it as "id".
				Intent it = new Intent(TieziDetailsActivity.this,AllPinglunActivity.class);
				it.putExtra("tid", tid);
				startActivity(it);
				overridePendingTransition(R.anim.to_right,R.anim.to_left);
			}
		});
		ll_send.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The text is trimmed first, so input made only of whitespace counts as empty.
				if(et_title_pinlun.getText().toString().trim().equals("")||et_title_pinlun.getText().toString().trim()==null){
					sendHandlerMessage("请输入评价内容!");
				}else{
					// Checks run in this order: content, then isLogin(), then getNetConnection().
					// A logged-out user is sent to LoginActivity without the text being submitted.
					if(isLogin()){
						if(getNetConnection()){
							CustomProgressDialog.createDialog(TieziDetailsActivity.this, "正在提交评价内容...");
							// The trimmed text is captured at click time and handed to the thread,
							// so edits made while the request is running do not change what is
							// sent.
							new SendPinlunThread(et_title_pinlun.getText().toString().trim()).start();
						}else{
							sendHandlerMessage("请检查您的网络是否已连接!");
						}
					}else{
						Intent it = new Intent(TieziDetailsActivity.this,LoginActivity.class);
						it.putExtra("type","fragment2in");
						startActivity(it);
						overridePendingTransition(R.anim.to_right,R.anim.to_left);
					}
				}
				
			}
		});
		// bt_duihuan is visible only when the detail response carried a non-empty url, which is
		// then stored in the url field passed here.
		bt_duihuan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(isLogin()){
					Intent it = new Intent(TieziDetailsActivity.this,WebActivity.class);
					it.putExtra("type", "4");
					it.putExtra("url", url);
					startActivity(it);
					overridePendingTransition(R.anim.to_right,R.anim.to_left);
				}else{
					Intent it = new Intent(TieziDetailsActivity.this,LoginActivity.class);
					it.putExtra("type","fragment2in");
					startActivity(it);
					overridePendingTransition(R.anim.to_right,R.anim.to_left);
				}
			}
		});
		// No progress dialog is shown for a like; its outcome arrives only as a toast through
		// codes 27 and 28.
		ll_tozan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(isLogin()){
					if(getNetConnection()){
						new addzanThread(tid).start();
					}else{
						sendHandlerMessage("请检查您的网络是否已连接!");
					}
				}else{
					Intent it = new Intent(TieziDetailsActivity.this,LoginActivity.class);
					it.putExtra("type","fragment2in");
					startActivity(it);
					overridePendingTransition(R.anim.to_right,R.anim.to_left);
				}
			}
		});
		ll_shouchang.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(isLogin()){
					// is_favlate chooses between removing and adding. It stays "0" until a detail
					// response sets it, so before then a tap always sends add_favorite.
					if(is_favlate.equals("1")){
						if(getNetConnection()){
							new deletescThread(tid).start();
						}else{
							sendHandlerMessage("请检查您的网络是否已连接!");
						}
					}else{
						if(getNetConnection()){
							new addscThread(tid).start();
						}else{
							sendHandlerMessage("请检查您的网络是否已连接!");
						}
					}
				}else{
					Intent it = new Intent(TieziDetailsActivity.this,LoginActivity.class);
					it.putExtra("type","fragment2in");
					startActivity(it);
					overridePendingTransition(R.anim.to_right,R.anim.to_left);
				}
				
			}
		});
	}
	ImageView back_btn;//返回按钮
	CircularImage fensi_image;//粉丝头像
	TextView fensi_name,tv_content,tv_bianji,tv_tosay,tv_tosay_content,tv_number;//粉丝用户名,发帖内容,品牌信息
	LinearLayout ll_buttom;
	ScrollView sv_all;
	/**
	 * Holds the parsed praise_list entries that feed the horizontal adapter.
	 */
	private List<Object> praiseList;
	LinearLayout ll_bianji,ll_tosay,ll_zan;
	ImageView iv_first_image4,iv_first_image3,iv_first_image2,iv_first_image1,iv_tiezi_shouchang;//帖子大图片
	MyHorizontaltieziScrollView id_horizontalScrollView;//滑动图标
	/**
	 * Rebuilt on each detail response that carries a non-empty praise_list.
	 */
	HorizontaltieziAdapter adapter;
	int width = 0;//屏幕宽度
	LinearLayout ll_share,ll_tozan,ll_shouchang,ll_allpinlun,ll_pinlun1,ll_pinlun2,ll_morepinglun;
	Button bt_duihuan;
	private ShareLayout sc;
	EditText et_title_pinlun;
	LinearLayout ll_send;
	CircularImage iv_pinlun1,iv_pinlun2;
	TextView tv_pinlun_name1,tv_pinlun_time1,tv_pinlun_content1,tv_pinlun_name2,tv_pinlun_time2,tv_pinlun_content2,tv_pinlun_number;
	String tid = "";
	String url = "";//兑换链接
	/**
	 * "1" means the post is a favourite. Any other value shows the not-favourite icon and makes
	 * the next tap add a favourite.
	 */
	String is_favlate = "0";
    protected  ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;//配置类
    /**
     * The share fields stay "" until a successful detail response fills them, so sharing earlier
     * publishes empty values.
     */
    String share_title = "";
    String share_desc = "";
    String share_image = "";
    String share_url = "";
    private List<Object> pinlunList;
	/**
	 * A Handler built with the no-argument constructor binds to the looper of the thread that
	 * creates it. This field is initialised while the activity is constructed on the main thread,
	 * so handleMessage runs where views may be touched. Each what code is tested by its own if,
	 * and only one code is handled per message.
	 */
	private Handler hd = new Handler(){

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==4){
				try {
					// Every getString below throws JSONException if its key is missing. The outer
					// catch then hides the content and reports a server error, but any view
					// already updated before the missing key keeps its new value.
					JSONObject j = new JSONObject((String)msg.obj);
					// "0000" is the only error_code treated as success in every branch of this
					// handler.
					if(j.getString("error_code").equals("0000")){
						sv_all.setVisibility(View.VISIBLE);
						ll_buttom.setVisibility(View.VISIBLE);
						//设置图片
						imageLoader.displayImage(j.getString("avatar"), fensi_image, options);
						fensi_name.setText(j.getString("member_name"));
						share_title = j.getString("share_title");
						share_desc = j.getString("share_desc");
						share_image = j.getString("share_image");
						share_url = j.getString("share_url");
						// The pictures are handled from pic4 down to pic. Each one is shown and
						// sized square to the screen width only when its URL is non-empty;
						// otherwise it is removed from the layout with GONE.
						if(!j.getString("pic4").equals("")&&j.getString("pic4")!=null){
							iv_first_image4.setVisibility(View.VISIBLE);
							iv_first_image4.getLayoutParams().width = width;
							iv_first_image4.getLayoutParams().height = width;
							imageLoader.displayImage(j.getString("pic4"), iv_first_image4, options);
						}else{
							iv_first_image4.setVisibility(View.GONE);
						}
						if(!j.getString("pic3").equals("")&&j.getString("pic3")!=null){
							iv_first_image3.setVisibility(View.VISIBLE);
							iv_first_image3.getLayoutParams().width = width;
							iv_first_image3.getLayoutParams().height = width;
							imageLoader.displayImage(j.getString("pic3"), iv_first_image3, options);
						}else{
							iv_first_image3.setVisibility(View.GONE);
						}
						if(!j.getString("pic2").equals("")&&j.getString("pic2")!=null){
							iv_first_image2.setVisibility(View.VISIBLE);
							iv_first_image2.getLayoutParams().width = width;
							iv_first_image2.getLayoutParams().height = width;
							imageLoader.displayImage(j.getString("pic2"), iv_first_image2, options);
						}else{
							iv_first_image2.setVisibility(View.GONE);
						}
						// The key without a number, "pic", fills iv_first_image1.
						if(!j.getString("pic").equals("")&&j.getString("pic")!=null){
							iv_first_image1.setVisibility(View.VISIBLE);
							iv_first_image1.getLayoutParams().width = width;
							iv_first_image1.getLayoutParams().height = width;
							imageLoader.displayImage(j.getString("pic"), iv_first_image1, options);
						}else{
							iv_first_image1.setVisibility(View.GONE);
						}
						tv_content.setText(j.getString("desc"));
						if(!j.getString("brand").equals("")&&j.getString("brand")!=null){
							ll_bianji.setVisibility(View.VISIBLE);
							tv_bianji.setText(j.getString("brand"));
						}else{
							ll_bianji.setVisibility(View.GONE);
						}
                        if(!j.getString("to_content").equals("")&&j.getString("to_content")!=null){
                            ll_tosay.setVisibility(View.VISIBLE);
                            // star_name is read only inside this branch, so it has to be present
                            // only when to_content is non-empty.
                            tv_tosay.setText("TA想对"+j.getString("star_name")+"说");
                            tv_tosay_content.setText(j.getString("to_content"));
                        }else{
                            ll_tosay.setVisibility(View.GONE);
                        }
						if(!j.getString("url").equals("")&&j.getString("url")!=null){
							bt_duihuan.setVisibility(View.VISIBLE);
							url = j.getString("url");
						}else{
							bt_duihuan.setVisibility(View.GONE);
						}
						// The value is copied into is_favlate, so the favourite listener's choice
						// always follows the latest detail response.
						is_favlate = j.getString("is_favorite");
						if(is_favlate.equals("1")){
							iv_tiezi_shouchang.setBackgroundDrawable(getResources().getDrawable(R.drawable.love));
						}else{
							iv_tiezi_shouchang.setBackgroundDrawable(getResources().getDrawable(R.drawable.notice_love));
						}
						
						// praise_num is parsed as an int. For example, "0" or "-1" hides the like
						// row, "3" shows it with the text "3", and a non-numeric value throws into
						// the outer catch.
						if(Integer.parseInt(j.getString("praise_num"))<=0){
							ll_zan.setVisibility(View.GONE);
						}else{
							ll_zan.setVisibility(View.VISIBLE);
							tv_number.setText(j.getString("praise_num"));
							// Android's JSONObject.getString turns a JSON null into the string
							// "null", which is why that text is tested alongside "[]". In either
							// case the horizontal view is not reinitialised.
							if(j.getString("praise_list").equals("[]")||j.getString("praise_list").equals("null")){
							}else{
								// On a parse failure praiseList keeps its earlier value, which
								// starts as an empty list. The adapter is still built from it.
								try {
									praiseList = ParseJsonCommon.parseJsonData(j.getString("praise_list"), TiedetailsInfo.class);
								} catch (Exception e) {
									e.printStackTrace();
								}
								adapter = new HorizontaltieziAdapter(TieziDetailsActivity.this, praiseList, id_horizontalScrollView, TieziDetailsActivity.this);
								id_horizontalScrollView.initDatas(adapter);
							}
						}
					}else{
						// If error_msg itself is missing, getString throws, and the catch below
						// shows the server-error message instead.
						sendHandlerMessage(j.getString("error_msg"));
						sv_all.setVisibility(View.GONE);
						ll_buttom.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendHandlerMessage("服务器错误");
					sv_all.setVisibility(View.GONE);
					ll_buttom.setVisibility(View.GONE);
				}finally{
					// The finally block stops the dialog in every outcome of code 4, including
					// exceptions.
					CustomProgressDialog.stopProgressDialog();
				}		
			}
			// Code 5 means the detail thread threw before it had a response, and it leaves the
			// same hidden state as a parse failure.
			if(msg.what == 5){
				sv_all.setVisibility(View.GONE);
				ll_buttom.setVisibility(View.GONE);
				sendHandlerMessage("服务器错误");
				CustomProgressDialog.stopProgressDialog();
			}
			// Code 23 means the remove-favourite request threw, so no response was parsed.
			if(msg.what == 23){
				Toast.makeText(TieziDetailsActivity.this, "取消收藏失败!", Toast.LENGTH_SHORT).show();
			}
			if(msg.what == 24){
				try {
					JSONObject j = new JSONObject((String)msg.obj);
					if(j.getString("error_code").equals("0000")){
						String status = j.getString("status");
						// Only status "0" or "1" is acted on. Any other status shows no toast and
						// leaves is_favlate and the icon unchanged.
						if(status.equals("0")){
							Toast.makeText(TieziDetailsActivity.this, "取消收藏失败!", Toast.LENGTH_SHORT).show();
						}else if(status.equals("1")){
							Toast.makeText(TieziDetailsActivity.this, "取消收藏成功!", Toast.LENGTH_SHORT).show();
							is_favlate = "0";
							iv_tiezi_shouchang.setBackgroundDrawable(getResources().getDrawable(R.drawable.notice_love));
						}
					}else{
						Toast.makeText(TieziDetailsActivity.this, "取消收藏失败!", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(TieziDetailsActivity.this, "取消收藏失败!", Toast.LENGTH_SHORT).show();
				}finally{
					CustomProgressDialog.stopProgressDialog();
				}
			}
			if(msg.what == 25){
				try {
					JSONObject j = new JSONObject((String)msg.obj);
					if(j.getString("error_code").equals("0000")){
						// Unlike removal, which requires exactly "1", any status other than "0"
						// counts as a successful add and sets is_favlate to "1".
						if(j.getString("status").equals("0")){
							Toast.makeText(TieziDetailsActivity.this, "收藏失败!", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(TieziDetailsActivity.this, "收藏成功!", Toast.LENGTH_SHORT).show();
							is_favlate = "1";
							iv_tiezi_shouchang.setBackgroundDrawable(getResources().getDrawable(R.drawable.love));
						}
					}else{
						Toast.makeText(TieziDetailsActivity.this, "收藏失败!", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(TieziDetailsActivity.this, "收藏失败!", Toast.LENGTH_SHORT).show();
				}
			}
			if(msg.what == 26){
				Toast.makeText(TieziDetailsActivity.this, "收藏失败!", Toast.LENGTH_SHORT).show();
			}
			if(msg.what == 27){
				try {
					JSONObject j = new JSONObject((String)msg.obj);
					if(j.getString("error_code").equals("0000")){
						String status = j.getString("status");
						// Status "0" is a failure and "1" is a success. Any other value is
						// reported as the post having been liked already.
						if(status.equals("0")){
							Toast.makeText(TieziDetailsActivity.this, "点赞失败!", Toast.LENGTH_SHORT).show();
						}else if(status.equals("1")){
							Toast.makeText(TieziDetailsActivity.this, "点赞成功!", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(TieziDetailsActivity.this, "您已经点过赞!", Toast.LENGTH_SHORT).show();
						}
						
					}else{
						// For a non-success code, the server's own error_msg is shown as the toast
						// text.
						Toast.makeText(TieziDetailsActivity.this, j.getString("error_msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(TieziDetailsActivity.this, "点赞失败!", Toast.LENGTH_SHORT).show();
				}
			}
			if(msg.what == 28){
				Toast.makeText(TieziDetailsActivity.this, "点赞失败!", Toast.LENGTH_SHORT).show();
			}
			if(msg.what == 44){//评论列表Handler
				try {
					JSONObject j = new JSONObject((String)msg.obj);
					if(j.getString("error_code").equals("0000")){
						// The list is rendered only for exactly one or two entries. PinlunThread
						// asks for a page of size 2, and any other count hides the whole block.
						String evaluate = j.getString("evaluate");
						if(evaluate.equals("[]")||evaluate.equals("null")){
							ll_allpinlun.setVisibility(View.GONE);
						}else{
							// The old list is cleared before it is replaced. If parsing throws,
							// pinlunList stays as that cleared list of size 0, so the final else
							// hides the block.
							pinlunList.clear();
							try {
								pinlunList = ParseJsonCommon.parseJsonData(evaluate, PinglunInfo.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if(pinlunList.size()==2){
								ll_allpinlun.setVisibility(View.VISIBLE);
								ll_pinlun1.setVisibility(View.VISIBLE);
								ll_pinlun2.setVisibility(View.VISIBLE);
								// The count shown is the number of entries in this page, not a
								// total from the server.
								tv_pinlun_number.setText("2");
								PinglunInfo pi1 = (PinglunInfo)pinlunList.get(0);
								tv_pinlun_name1.setText(pi1.getMember_name());
								tv_pinlun_content1.setText(pi1.getFans_content());
								try {
									// created holds seconds and is multiplied by 1000 for
									// IsPhone.changData, for example "1500000000" becomes
									// 1500000000000. A NumberFormatException leaves only the time
									// text unchanged, and the other fields still render.
									tv_pinlun_time1.setText(IsPhone.changData(Long.parseLong(pi1.getCreated())*1000));
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}	
								imageLoader.displayImage(pi1.getAvatar(), iv_pinlun1, options);
								PinglunInfo pi2 = (PinglunInfo)pinlunList.get(1);
								tv_pinlun_name2.setText(pi2.getMember_name());
								tv_pinlun_content2.setText(pi2.getFans_content());
								try {
									tv_pinlun_time2.setText(IsPhone.changData(Long.parseLong(pi2.getCreated())*1000));
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
								imageLoader.displayImage(pi2.getAvatar(), iv_pinlun2, options);
							}else if(pinlunList.size()==1){
								ll_allpinlun.setVisibility(View.VISIBLE);
								ll_pinlun1.setVisibility(View.VISIBLE);
								ll_pinlun2.setVisibility(View.GONE);
								tv_pinlun_number.setText("1");
								PinglunInfo pi1 = (PinglunInfo)pinlunList.get(0);
								tv_pinlun_name1.setText(pi1.getMember_name());
								tv_pinlun_content1.setText(pi1.getFans_content());
								try {
									tv_pinlun_time1.setText(IsPhone.changData(Long.parseLong(pi1.getCreated())*1000));
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
								imageLoader.displayImage(pi1.getAvatar(), iv_pinlun1, options);
							}else{
								ll_allpinlun.setVisibility(View.GONE);
							}
						}
					}else{
						ll_allpinlun.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ll_allpinlun.setVisibility(View.GONE);
				}
			}
			// Code 45 means the comment-list thread threw, so the preview block is hidden.
			if(msg.what == 45){
				ll_allpinlun.setVisibility(View.GONE);
			}
			if(msg.what == 46){
				try {
					JSONObject j = new JSONObject((String)msg.obj);
					if(j.getString("error_code").equals("0000")){
						String status = j.getString("status");
						// Only status "1" clears the input. On any failure the text stays, so the
						// user can send it again.
						if(status.equals("1")){
							sendHandlerMessage("发表成功，等待审核!");
							et_title_pinlun.setText("");
						}else{
							sendHandlerMessage("评论失败，请重试!");
						}
					}else{
						sendHandlerMessage("评论失败，请重试!");
					}
				} catch (Exception e) {
					// A parse exception here is only logged, and the finally block still stops the
					// dialog opened when sending.
					e.printStackTrace();
				}finally{
					CustomProgressDialog.stopProgressDialog();
				}
			}
			// Code 47 means the send thread threw; the dialog opened in the send listener is
			// stopped here.
			if(msg.what == 47){
				sendHandlerMessage("评论失败，请重试!");
				CustomProgressDialog.stopProgressDialog();
			}
		}
		
	};
	/**
	 * Requests the post details with method name fans_post_info. setPublic runs on the same
	 * JSONObject before json.toString(), so anything it places there becomes part of the posted
	 * body. Any exception, including one from the request itself, is reported as code 5.
	 */
	private class StarThread extends Thread{
		@Override
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				json.put("id", tid);
				HasSdk.setPublic("fans_post_info", json, TieziDetailsActivity.this);
				// Every thread in this activity posts to this same URL, and the requests differ
				// only by the method name given to setPublic and by their fields.
				String jsonData = HttpConBase.getJsonByPost(TieziDetailsActivity.this.getResources().getString(R.string.appurl), json.toString(), "utf-8");
				Message msg = Message.obtain();
				msg.what = 4;
				msg.obj = jsonData;
				hd.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				hd.sendEmptyMessage(5);
			}
		}
	}
	/**
	 * Removes the favourite: the post id goes under goods_ids together with type "1". The result
	 * is code 24, and any exception gives code 23.
	 */
	private class deletescThread extends Thread{
		String id;
		public deletescThread(String id){
			this.id=id;
		}
		@Override
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				json.put("goods_ids", id);
				json.put("type", "1");
				HasSdk.setPublic("del_favorite", json, TieziDetailsActivity.this);
				String jsonData = HttpConBase.getJsonByPost(TieziDetailsActivity.this.getResources().getString(R.string.appurl), json.toString(), "utf-8");
				Message msg = Message.obtain();
				msg.what = 24;
				msg.obj = jsonData;
				hd.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				hd.sendEmptyMessage(23);
			}
		}
	}
	/**
	 * Adds the favourite using the same body as removal, under the name add_favorite. The result
	 * is code 25, and any exception gives code 26.
	 */
	private class addscThread extends Thread{
		String id;
		public addscThread(String id){
			this.id=id;
		}
		@Override
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				json.put("goods_ids", id);
				json.put("type", "1");
				HasSdk.setPublic("add_favorite", json, TieziDetailsActivity.this);
				String jsonData = HttpConBase.getJsonByPost(TieziDetailsActivity.this.getResources().getString(R.string.appurl), json.toString(), "utf-8");
				Message msg = Message.obtain();
				msg.what = 25;
				msg.obj = jsonData;
				hd.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				hd.sendEmptyMessage(26);
			}
		}
	}
	/**
	 * Sends a like with the post id under the key "id". The result is code 27, and any exception
	 * gives code 28.
	 */
	private class addzanThread extends Thread{
		String id;
		public addzanThread(String id){
			this.id=id;
		}
		@Override
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				json.put("id", id);
				HasSdk.setPublic("add_praise", json, TieziDetailsActivity.this);
				String jsonData = HttpConBase.getJsonByPost(TieziDetailsActivity.this.getResources().getString(R.string.appurl), json.toString(), "utf-8");
				Message msg = Message.obtain();
				msg.what = 27;
				msg.obj = jsonData;
				hd.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				hd.sendEmptyMessage(28);
			}
		}
	}
    /**
     * Fetches only the first page with page_size "2", matching the two preview rows, and sends an
     * empty timestamp. The result is code 44, and any exception gives code 45.
     */
    private class PinlunThread extends Thread{
    	@Override
    	public void run() {
    		super.run();
    		try {
    			JSONObject json = new JSONObject();
    			json.put("fans_id", tid);
    			json.put("page", "1");
    			json.put("page_size", "2");
    			json.put("timestamp", "");
    			HasSdk.setPublic("fans_evaluate_list", json, TieziDetailsActivity.this);
    			String jsonData = HttpConBase.getJsonByPost(TieziDetailsActivity.this.getResources().getString(R.string.appurl), json.toString(),"utf-8");
    			Message msg = Message.obtain(); 
    			msg.what=44;
    			msg.obj=jsonData;
    			hd.sendMessage(msg);
    		} catch (Exception e) {
    			e.printStackTrace();
    			hd.sendEmptyMessage(45);
    		}	
    	}	
    }
    /**
     * Posts the captured text under "content" with the post id as fans_id. The result is code 46,
     * and any exception gives code 47.
     */
    private class SendPinlunThread extends Thread{
    	String content;
    	
    	public SendPinlunThread(String content) {
			super();
			this.content = content;
		}

		@Override
    	public void run() {
    		super.run();
    		try {
    			JSONObject json = new JSONObject();
    			json.put("fans_id", tid);
    			json.put("content", content);
    			HasSdk.setPublic("add_fans_evaluate", json, TieziDetailsActivity.this);
    			String jsonData = HttpConBase.getJsonByPost(TieziDetailsActivity.this.getResources().getString(R.string.appurl), json.toString(),"utf-8");
    			Message msg = Message.obtain(); 
    			msg.what=46;
    			msg.obj=jsonData;
    			hd.sendMessage(msg);
    		} catch (Exception e) {
    			e.printStackTrace();
    			hd.sendEmptyMessage(47);
    		}	
    	}	
    }

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.back_btn:
			this.finish();
			overridePendingTransition(R.anim.in_from_left,R.anim.out_of_right);
			break;
		case R.id.ll_share:
			// Sharing requires isLogin(). Otherwise the user is sent to LoginActivity, as the
			// other actions do.
			if(isLogin()){
				ShareInfo shareinfo = new ShareInfo();
				shareinfo.setShare_desc(share_desc);
				shareinfo.setShare_image(share_image);
				shareinfo.setShare_title(share_title);
				shareinfo.setShare_url(share_url);
				// The share data and source are published through MainActivity's static fields
				// before ShareLayout is created and shown.
				MainActivity.info = shareinfo;
				MainActivity.sharelocal = 1;
				MainActivity.source = "fans";
				MainActivity.source_id = tid;
				sc = new ShareLayout(this);
				sc.show();
			}else{
				Intent it = new Intent(TieziDetailsActivity.this,LoginActivity.class);
				it.putExtra("type","fragment2in");
				startActivity(it);
				overridePendingTransition(R.anim.to_right,R.anim.to_left);
			}
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// onPageStart and onPageEnd use the same page name, and MobclickAgent's onResume and
		// onPause are paired in the matching lifecycle callbacks.
		MobclickAgent.onPageStart("TieziDetailsActivity"); //统计页面
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TieziDetailsActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first down event of the back key is handled, because auto-repeats fall through
		// to super. It finishes with the same exit animation as back_btn and returns true so the
		// key is consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			this.finish();
			overridePendingTransition(R.anim.in_from_left,R.anim.out_of_right);
		    flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
