/*
 * Lets the user compose a post addressed to one star: a required purchase note, optional brand and
 * message text, and up to four pictures, all uploaded as one JSON request. Text fields are filled
 * by launching InputActivity with request codes 6, 7 or 8, and onActivityResult reads the
 * inputcontent extra back. Each picture slot goes through a chooser dialog, then the camera or
 * gallery, then a square crop that writes a PNG to a fixed file under /mnt/sdcard/yiqi/dyj1. Those
 * files, not the views, are what gets encoded and sent. The upload runs on StarThread and reports
 * through the handler hd, which clears the files on success.
 */
package com.talvirio.daiyanjie;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.doublefi123.diary.widget.CircularImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.talvirio.daiyanjie.utils.CustomProgressDialog;
import com.talvirio.daiyanjie.utils.HasSdk;
import com.talvirio.daiyanjie.utils.HttpConBase;
import com.talvirio.daiyanjie.utils.IsPhone;

import java.io.File;

import org.json.JSONObject;

import yanbin.imagelazyload.ImageDownloader;

public class SendActivity extends BaseActivity1 implements View.OnClickListener{
	ImageView back_btn,iv_pic,iv_pic2,iv_pic3,iv_pic4;
	LinearLayout ll_finish;
	EditText et_xinde;//购买心得
	Dialog dialog;
	/**
	 * Slot (1 to 4) whose dialog was opened last; -1 until a slot is tapped. The crop result reads
	 * it to pick which ImageView gets the new bitmap.
	 */
	int positon_starder=-1;
	/**
	 * Request code for the InputActivity launch. The same number is sent as the inputtype extra: 6
	 * is the purchase note, 7 the message to the star, 8 the brand.
	 */
	int inputtype=0; //跳转输入页面标示
	String starid="";
	String starpicture="";
	String starname="";//明星名称
	ImageDownloader mDownloader;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	TextView tv_pinpai,tv_tosaystar;//关联品牌
	Bitmap picbitmap;//利用URI获取到的图片的bitmap
	/**
	 * Only set from a non-empty InputActivity result, so it stays empty until the user enters a
	 * note, and an empty note blocks sending.
	 */
	String shopxinde="";//购买心得
	String star_tosay="";//您想说点什么 文字信息
	String shoppinpai="";//品牌
	/**
	 * Each sendpic field holds what IsPhone.getsend returned for its slot file, or empty when that
	 * file is absent. They are set on the UI thread before StarThread starts and reads them.
	 */
	String sendpic="";//图片1发送图片字符串
	String sendpic2="";//图片2发送图片字符串
	String sendpic3="";//图片3发送图片字符串
	String sendpic4="";//图片4发送图片字符串	
	/**
	 * Where the camera was told to write its photo; the same path is rebuilt on the camera result
	 * and handed to crop.
	 */
	private File tempFile;
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	private static final String PHOTO_FILE_NAME = "test.jpg";
	private DisplayImageOptions options;
	/**
	 * Crop output target for the slot in progress. It is copied from one of imageUri_pic to
	 * imageUri_pic4 when a dialog option is chosen, and it must be set before crop runs because it
	 * becomes EXTRA_OUTPUT.
	 */
	Uri imageUri_starder;//用于剪切图片图片路径 
	Bitmap bitmap_pic;//利用URI获取到的图片的bitmap
	CircularImage iv_touxiang;
	/**
	 * Fixed file URIs for slots 1 to 4, built once in onCreate.
	 */
	Uri imageUri_pic;
	Uri imageUri_pic2;
	Uri imageUri_pic3;
	Uri imageUri_pic4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_send);
		back_btn=(ImageView)findViewById(R.id.back_btn);		
		et_xinde=(EditText)findViewById(R.id.et_xinde);
		iv_touxiang=(CircularImage)findViewById(R.id.iv_touxiang);
		iv_pic=(ImageView)findViewById(R.id.iv_pic);
		iv_pic2=(ImageView)findViewById(R.id.iv_pic2);
		iv_pic3=(ImageView)findViewById(R.id.iv_pic3);
		iv_pic4=(ImageView)findViewById(R.id.iv_pic4);
		ll_finish=(LinearLayout)findViewById(R.id.ll_finish);
		Intent intent=getIntent();
		starid=intent.getStringExtra("id");
		starpicture=intent.getStringExtra("url");
		starname=intent.getStringExtra("starname");
		back_btn.setOnClickListener(this);
		tv_tosaystar=(TextView)findViewById(R.id.tv_tosaystar);
		tv_tosaystar.setText("想说点什么,你的留言"+starname+"可能看到");
		tv_tosaystar.setOnClickListener(this);
		tv_pinpai=(TextView)findViewById(R.id.tv_pinpai);
		tv_pinpai.setOnClickListener(this);
		iv_pic.setOnClickListener(this);
		iv_pic2.setOnClickListener(this);
		iv_pic3.setOnClickListener(this);
		iv_pic4.setOnClickListener(this);
		ll_finish.setOnClickListener(this);
		// Slots 3 and 4 stay hidden until the slot before them receives a cropped picture, so
		// pictures are added in order.
		iv_pic3.setVisibility(View.INVISIBLE);
		iv_pic4.setVisibility(View.INVISIBLE);
		// imageLoader初始化
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).build();
		ImageLoader.getInstance().init(config);
		// 设置图片下载期间显示的图片
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.backgroud_picture1)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.backgroud_picture1)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.backgroud_picture1)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory()
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.build();// 构建完成
		
		imageLoader.displayImage(starpicture, iv_touxiang, options);
		
		// pic.png is kept while pic2 to pic4 are removed. A main picture already saved there
		// before this screen opened therefore shows in slot 1, while extra pictures never carry
		// over.
		try {
			File f=new File("/mnt/sdcard/yiqi/dyj1/pic.png");
			File f2=new File("/mnt/sdcard/yiqi/dyj1/pic2.png");
			File f3=new File("/mnt/sdcard/yiqi/dyj1/pic3.png");
			File f4=new File("/mnt/sdcard/yiqi/dyj1/pic4.png");
			deleteFile("/mnt/sdcard/yiqi/dyj1/pic2.png");
			deleteFile("/mnt/sdcard/yiqi/dyj1/pic3.png");
			deleteFile("/mnt/sdcard/yiqi/dyj1/pic4.png");
			
			try{				
				imageUri_pic=Uri.fromFile(f);
				imageUri_pic2=Uri.fromFile(f2);
				imageUri_pic3=Uri.fromFile(f3);
				imageUri_pic4=Uri.fromFile(f4);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// Any exception here is only logged, leaving slot 1 with whatever image the layout
			// gives it.
			bitmap_pic=StarPersonTieListActivity.getBitmapFromUri(imageUri_pic, SendActivity.this);
			iv_pic.setImageBitmap(bitmap_pic);		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		et_xinde.setOnClickListener(this);
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 6, 7 and 8 come back from InputActivity. An empty or missing inputcontent
		// leaves the matching field unchanged, and the note box is cleared only if it still shows
		// its hint.
		if (requestCode==6) {
			if (data.getStringExtra("inputcontent")==null || data.getStringExtra("inputcontent").equals("")) {//由于没有输入内容则将内容显示为输入前内容
				if (et_xinde.getText().toString().trim().contains("分享您的购物心得")) {
					et_xinde.setText("");									
				}
			}else {
				et_xinde.setText(data.getStringExtra("inputcontent"));
				shopxinde=data.getStringExtra("inputcontent");
			}
		}
		
		// The fallback text is built the same way as in onCreate, naming the star.
		if (requestCode==7) { //您想说什么 输入返回
			if (data.getStringExtra("inputcontent")==null || data.getStringExtra("inputcontent").equals("")) {//由于没有输入内容则将内容显示为输入前内容
				if (tv_tosaystar.getText().toString().trim().contains("想说点什么,你的留言")) {
					tv_tosaystar.setText("想说点什么,你的留言"+starname+"可能看到");									
				}
			}else {
				tv_tosaystar.setText(data.getStringExtra("inputcontent"));
				star_tosay=data.getStringExtra("inputcontent");
			}
		}
		
		if (requestCode==8) { //品牌
			if (data.getStringExtra("inputcontent")==null || data.getStringExtra("inputcontent").equals("")) {//由于没有输入内容则将内容显示为输入前内容
				if (tv_pinpai.getText().toString().trim().contains("填写商品的品牌信息")) {
					tv_pinpai.setText("填写商品的品牌信息");									
				}
			}else {
				tv_pinpai.setText(data.getStringExtra("inputcontent"));
				shoppinpai=data.getStringExtra("inputcontent");
			}
		}
		// A cancel crops nothing.
		if (requestCode == PHOTO_REQUEST_GALLERY) {			  
			  if (resultCode == RESULT_CANCELED){			  			  
			   return;			  
			  }
			  // The picked image is cropped into imageUri_starder, which the dialog set before the
			  // picker opened.
			  if (data != null) {			  
			   Uri uri = data.getData();			  
			   crop(uri);			  
			  }			
			 } else if (requestCode == PHOTO_REQUEST_CAMERA) {			 
			  if (resultCode == RESULT_CANCELED){			
			  	return;	
			  }
			  // The camera wrote to test.jpg in the external storage root (see camera()), so that
			  // file becomes the crop source. With no mounted storage there is nothing to crop.
			  if (hasSdcard()) {		  				  
			   tempFile = new File(Environment.getExternalStorageDirectory(),PHOTO_FILE_NAME);			  
			   crop(Uri.fromFile(tempFile));			  
			  } else {			  			  
			   Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();			  
			  }			 
			 } else if (requestCode == PHOTO_REQUEST_CUT && resultCode == RESULT_OK) {			  
			  try {			  			  
				  if (imageUri_starder!=null) {
					 
					  picbitmap=StarPersonTieListActivity.getBitmapFromUri(imageUri_starder, SendActivity.this);
					  if (positon_starder==1) {
						  iv_pic.setImageBitmap(picbitmap);						 
					  }else if (positon_starder==2) {
						  iv_pic2.setImageBitmap(picbitmap);
						  iv_pic3.setVisibility(View.VISIBLE);
					  }else if (positon_starder==3) {
						  iv_pic3.setImageBitmap(picbitmap);
						  iv_pic4.setVisibility(View.VISIBLE);						  
					  }else if (positon_starder==4) {
						  iv_pic4.setImageBitmap(picbitmap);
					  }
				  }else {
					  // A null target means the crop had no output file to read back.
					  sendHandlerMessage("剪切图片失败,请重试!");
				  }
			  } catch (Exception e) {			  			  
			   e.printStackTrace();			  
			  }			 
			 }			 
	}
	
	
	
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.back_btn:
			this.finish();	
			overridePendingTransition(R.anim.in_from_left, R.anim.out_of_right);
			break;
		// Sending requires, in this order, the main picture file, a non-empty purchase note and a
		// network connection. Each failure shows its own message and nothing is sent.
		case R.id.ll_finish:
			if (fileIsExists("/mnt/sdcard/yiqi/dyj1/pic.png")) {
				if (!shopxinde.equals("") && shopxinde!=null) {
					
					if (getNetConnection()) {
						 CustomProgressDialog.createDialog(SendActivity.this,"正在发送帖子...");
						// Files are encoded here on the UI thread before the thread starts. A slot
						// whose file is missing sends an empty string, so a deleted slot 2 still
						// lets slots 3 and 4 go out.
						sendpic=IsPhone.getsend("/mnt/sdcard/yiqi/dyj1/pic.png");
						
						if (fileIsExists("/mnt/sdcard/yiqi/dyj1/pic2.png")) {
							sendpic2=IsPhone.getsend("/mnt/sdcard/yiqi/dyj1/pic2.png");
						}else {
							sendpic2="";
						}
						
						if (fileIsExists("/mnt/sdcard/yiqi/dyj1/pic3.png")) {
							sendpic3=IsPhone.getsend("/mnt/sdcard/yiqi/dyj1/pic3.png");
						}else {
							sendpic3="";
						}
						
						if (fileIsExists("/mnt/sdcard/yiqi/dyj1/pic4.png")) {
							sendpic4=IsPhone.getsend("/mnt/sdcard/yiqi/dyj1/pic4.png");
						}else {
							sendpic4="";
						}
						// The progress dialog opened above is closed by hd once the thread reports
						// message 4 or 5.
						new StarThread().start();
					}else{
						sendHandlerMessage("请检查您的网络是否已连接!");
					}
				}else {
					sendHandlerMessage("购买心得不能为空!");
				}
			}else {
				sendHandlerMessage("主图片不能为空!");
			}
			break;
		case R.id.et_xinde: //输入购买心得页面
			// Each text entry opens InputActivity with inputtype as both the extra and the request
			// code, which onActivityResult matches.
			Intent intent1=new Intent(SendActivity.this,InputActivity.class);
			inputtype=6;
			intent1.putExtra("inputtype", inputtype);
			startActivityForResult(intent1, inputtype);
			break;
		case R.id.iv_pic:
			//显示photo dialog
			positon_starder=1;
			showPhotoDialog(positon_starder,"/mnt/sdcard/yiqi/dyj1/pic.png");
			break;
		case R.id.iv_pic2:
			//显示photo dialog
			positon_starder=2;
			showPhotoDialog(positon_starder,"/mnt/sdcard/yiqi/dyj1/pic2.png");
			break;
			
		case R.id.iv_pic3:
			//显示photo dialog
			positon_starder=3;
			showPhotoDialog(positon_starder,"/mnt/sdcard/yiqi/dyj1/pic3.png");
			break;
		case R.id.iv_pic4:
			//显示photo dialog
			positon_starder=4;
			showPhotoDialog(positon_starder,"/mnt/sdcard/yiqi/dyj1/pic4.png");
			break;
		case R.id.tv_tosaystar: //输入您想说什么
			Intent intent=new Intent(SendActivity.this,InputActivity.class);
			inputtype=7;
			intent.putExtra("inputtype", inputtype);	
			intent.putExtra("starname", starname);
			startActivityForResult(intent, inputtype);
			break;
		case R.id.tv_pinpai: //输入品牌
			Intent intent3=new Intent(SendActivity.this,InputActivity.class);
			inputtype=8;
			intent3.putExtra("inputtype", inputtype);	
			startActivityForResult(intent3, inputtype);
			break;
		default:
			break;
		}
	}
	/**
	 * Page and session timing are paired with onPause under the name SendActivity.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SendActivity");
		// 统计时长 
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SendActivity");
		MobclickAgent.onPause(this);
	}
	
	 /**
	  * Builds a fresh bottom sheet on each tap with three rows. Two of them set imageUri_starder
	  * and positon_starder for this slot before leaving for camera() or gallery(). The third
	  * either just closes the sheet or deletes the slot file.
	  */
	 public void showPhotoDialog(final int position,final String file) {
			dialog = new Dialog(SendActivity.this,R.style.FullHeightDialog);
			if (!dialog.isShowing()) {
				View view = LayoutInflater.from(SendActivity.this).inflate(R.layout.layout_touxiangdialog, null);
				dialog.setContentView(view);
				LinearLayout ll_xiangce = (LinearLayout) view.findViewById(R.id.xiangce);
				LinearLayout ll_paizhao = (LinearLayout) view.findViewById(R.id.photo);
				LinearLayout ll_cancel = (LinearLayout) view.findViewById(R.id.cancel);
				final TextView tv_cancel=(TextView)view.findViewById(R.id.tv_cancel);
				// Slot 1 can only close, so the main picture is never deleted here; slots 2 to 4
				// offer delete only when their file exists.
				if (position==1) {
					   tv_cancel.setText("返回");
				}else if (position==2) {
					if (fileIsExists("/mnt/sdcard/yiqi/dyj1/pic2.png")) {
						tv_cancel.setText("删除");
					}else {
						tv_cancel.setText("返回");
					}
				}else if (position==3) {
					if (fileIsExists("/mnt/sdcard/yiqi/dyj1/pic3.png")) {
						tv_cancel.setText("删除");
					}else {
						tv_cancel.setText("返回");
					}
				}else if (position==4) {
					if (fileIsExists("/mnt/sdcard/yiqi/dyj1/pic4.png")) {
						tv_cancel.setText("删除");
					}else {
						tv_cancel.setText("返回");
					}
				}
				// The view with id xiangce starts camera() and the one with id photo starts
				// gallery(). Both first point the crop output at this slot's file.
				ll_xiangce.setOnClickListener(new android.view.View.OnClickListener() {
							public void onClick(View v) {
							    if (position==1) {
									   imageUri_starder=imageUri_pic;
								}else if (position==2) {
									imageUri_starder=imageUri_pic2;
								}else if (position==3) {
									imageUri_starder=imageUri_pic3;
								}else if (position==4) {
									imageUri_starder=imageUri_pic4;
								}
								positon_starder=position;
								camera();
							}

						});
				
				ll_paizhao.setOnClickListener(new android.view.View.OnClickListener() {
							public void onClick(View v) {
								if (position==1) {
									   imageUri_starder=imageUri_pic;
								}else if (position==2) {
									imageUri_starder=imageUri_pic2;
								}else if (position==3) {
									imageUri_starder=imageUri_pic3;
								}else if (position==4) {
									imageUri_starder=imageUri_pic4;
								}
								positon_starder=position;
								gallery();
							}
						});
				
				ll_cancel.setOnClickListener(new android.view.View.OnClickListener() {
							public void onClick(View v) {			
								// The label decides the action. On delete, the slot file is
								// removed and the view is reset to the tjimg drawable; a failed
								// delete only shows a message. Later slots keep their pictures and
								// visibility.
								if (tv_cancel.getText().toString().trim().equals("删除")) {
									Bitmap oldbitmap = BitmapFactory.decodeResource(
											getResources(), R.drawable.tjimg);
									if (position==2) {
										if (deleteFile(file)) {
											iv_pic2.setImageBitmap(oldbitmap);
										}else {
											sendHandlerMessage("删除图片失败!");
										}
									}else if (position==3) {
										if (deleteFile(file)) {
											iv_pic3.setImageBitmap(oldbitmap);
										}else {
											sendHandlerMessage("删除图片失败!");
										}
									}else if (position==4) {
										if (deleteFile(file)) {
											iv_pic4.setImageBitmap(oldbitmap);
										}else {
											sendHandlerMessage("删除图片失败!");
										}
									}
								}
								dialog.dismiss();
							}
						});
				// The dialog is stretched to the display width and pinned to the bottom with the
				// mystyle animation.
				WindowManager windowManager=getWindowManager();
				Display display=windowManager.getDefaultDisplay();
				WindowManager.LayoutParams lp=dialog.getWindow().getAttributes();
				lp.width=display.getWidth();
				dialog.getWindow().setAttributes(lp);
				Window window = dialog.getWindow();
				window.setGravity(Gravity.BOTTOM);
				window.setWindowAnimations(R.style.mystyle);
				dialog.show();
			}
		}
	 /**
	  * When storage is mounted, the camera writes its full photo to test.jpg in the external
	  * storage root, which the camera result branch reads back. The chooser closes as the camera
	  * starts.
	  */
	 public void camera(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);			 
		if (hasSdcard()) {				 
		 intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),PHOTO_FILE_NAME)));			 
		}			
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);	 		
		dialog.dismiss();	 
	}	
	 /**
	  * Accepts any image type; the returned URI goes to crop.
	  */
	 public void gallery(){
		 Intent intent = new Intent(Intent.ACTION_PICK);			 
		 intent.setType("image/*");			 
		 startActivityForResult(intent, PHOTO_REQUEST_GALLERY);			
		 dialog.dismiss();
	 }
	 
	 /**
	  * Asks the system crop action for a 1:1 region scaled to 720 by 720, written as PNG to
	  * imageUri_starder rather than returned in the result intent, so onActivityResult reads the
	  * file back.
	  */
	 private void crop(Uri uri) {			
		  Intent intent = new Intent("com.android.camera.action.CROP");		
		  
				intent.setDataAndType(uri, "image/*");		
				intent.putExtra("crop", "true");			 
				intent.putExtra("aspectX", 1);			  		//设置1：1的比例	 
				intent.putExtra("aspectY", 1);			 
				intent.putExtra("outputX", 720);		  	//设置输出的尺寸
				intent.putExtra("outputY", 720);			 
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri_starder); //设置输出的路径
				intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());			 
				intent.putExtra("noFaceDetection", true);			 // face detection
				intent.putExtra("return-data", false);//true:不返回uri，false：返回uri			 
				startActivityForResult(intent, PHOTO_REQUEST_CUT);			
		 }
	 
	 /**
	  * Any exception, such as a security error, is swallowed and reported as false, so callers
	  * treat an unreadable path as absent.
	  */
	 public boolean fileIsExists(String file){  
		  
	       boolean isTrue=false;   
	       try{  
	           File f=new File(file);  
	           if(f.exists()){
	                isTrue=true;  
	           }  
	       }catch (Exception e) {  
	      
	       }  
	       return isTrue;   
	    } 
	 
		/**
		 * Created with the activity on the main thread, so results posted from StarThread are
		 * handled there and can touch views and dialogs.
		 */
		private Handler hd = new Handler() {
			public void handleMessage(android.os.Message msg) {		
				
				
					// Message 4 carries the raw response. Only error_code 0000 with status 1
					// counts as success: all four slot files are removed so the next visit starts
					// empty, and the screen closes. Another status reports the post as awaiting
					// review. Another error_code shows nothing, though finally still closes the
					// progress dialog.
					if (msg.what==4) {
						try {
							JSONObject j=new JSONObject((String) msg.obj);
							
							if (j.getString("error_code").equals("0000")) {
								if (j.getString("status").equals("1")) {
									deleteFile("/mnt/sdcard/yiqi/dyj1/pic.png");
									deleteFile("/mnt/sdcard/yiqi/dyj1/pic2.png");
									deleteFile("/mnt/sdcard/yiqi/dyj1/pic3.png");
									deleteFile("/mnt/sdcard/yiqi/dyj1/pic4.png");
									sendHandlerMessage("发送成功!");
									SendActivity.this.finish();			
									overridePendingTransition(R.anim.in_from_left, R.anim.out_of_right);
								} else {
									sendHandlerMessage("发表失败,等待审核!");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendHandlerMessage("发送失败!");
						}finally{
							CustomProgressDialog.stopProgressDialog();
						}
					}
					// Message 5 means building or sending the request threw inside StarThread.
					if (msg.what==5) {
						
						sendHandlerMessage("发送失败!");
						CustomProgressDialog.stopProgressDialog();
					}
			};
		};
		
		/**
		 * Builds the request body from the star id, note, brand, message and the four encoded
		 * pictures, and passes it to HasSdk.setPublic with the name add_fans_post. It then posts
		 * it as UTF-8 to the appurl resource and hands the reply to hd.
		 */
		private class StarThread extends Thread {
			@Override
			public void run() {
				super.run();
				try {
					String url = getResources().getString(R.string.appurl);
					
					JSONObject json = new JSONObject();
					json.put("star_id",starid);
					json.put("desc", shopxinde); //购买心得说明
					json.put("fans_brand", shoppinpai);
					json.put("to_content",star_tosay);
					json.put("pic", sendpic);
					json.put("pic2", sendpic2);
					json.put("pic3", sendpic3);
					json.put("pic4", sendpic4);				
					HasSdk.setPublic("add_fans_post", json, SendActivity.this);
		

					String jsonData = HttpConBase.getJsonByPost(url,
							json.toString(), "utf-8");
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
		 * True only for MEDIA_MOUNTED; read-only storage counts as absent.
		 */
		private boolean hasSdcard() {		  		 
			 String state = Environment.getExternalStorageState();		 
			 return state.equals(Environment.MEDIA_MOUNTED);		  
		 }
		
		 /**
		  * Has the same signature as Context.deleteFile, so it replaces that method for this
		  * activity and takes an absolute path. It returns false for a missing path or a
		  * directory.
		  */
		 public boolean deleteFile(String filePath) {		  
			    File file = new File(filePath);			    
			    if (file.isFile() && file.exists()) {		      
			      return file.delete();		    
			     }			    
			    return false;	
		}
		 
		 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Only the first back press, not key repeats, closes the screen with the same slide
		 // animation as the back button.
		 if ((keyCode == KeyEvent.KEYCODE_BACK)&& (event.getRepeatCount() == 0)) {
			  finish();			  
			  overridePendingTransition(R.anim.in_from_left, R.anim.out_of_right);  
				return true;  
			 } else {  
				 return super.onKeyDown(keyCode, event);  
			  } 
		}
}
