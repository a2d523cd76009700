/*
 * Shows a screenshot share screen and posts the picture with user-edited text to either Sina Weibo
 * or Renren, depending on the stored "app_name" preference. onCreate builds the UI on the main
 * thread, then a background thread fetches the signed-in user's nickname and, for Renren, creates
 * the client. A tap on the share view checks the network and file, then hands off to the matching
 * upload path. For Weibo, upload results reach the handler field. For Renren, photo results reach
 * photoHandler, which chains a feed post whose callbacks return to the UI thread. Each success,
 * and each Weibo or Renren feed failure, ends in clear(), which deletes the screenshot and
 * finishes the activity.
 */
package com.zensania.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalriro.utils.AppUtils;
import com.zalriro.utils.HttpUtils;
import com.renren.android.sdk.AbstractRequestListener;
import com.renren.android.sdk.AsyncRenren;
import com.renren.android.sdk.FeedPublishRequestParam;
import com.renren.android.sdk.FeedPublishResponseBean;
import com.renren.android.sdk.PhotoUploadRequestParam;
import com.renren.android.sdk.PhotoUploadResponseBean;
import com.renren.android.sdk.Renren;
import com.renren.android.sdk.RenrenError;
import com.weibo.android.sdk.Oauth2AccessToken;
import com.weibo.android.sdk.RequestListener;
import com.weibo.android.sdk.StatusesAPI;
import com.weibo.android.sdk.UsersAPI;
import com.weibo.android.sdk.WeiboException;
import com.weibo.android.sdk.WeiboUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：截图分享页面
 * 
 */
@SuppressLint("HandlerLeak")
public class ShareActivity extends Activity implements View.OnClickListener {
	private String  appName;

	private String  filePath;

	private EditText contentText;

	private ImageView shareImage;
	
	private ProgressDialog mProgressDialog;
	
	private ProgressDialog initDialog;

	// 用户昵称
	private TextView nickTextView;
	
	// 剩余字数
	private TextView amountTextView;

	/**
	 * Message.what codes that uploadPhoto's listener sends and photoHandler switches on;
	 * BEAN_LABEL and ERROR_LABEL are the Bundle keys for the response bean and the error text.
	 */
	private static final int DATA_COMPLETE = 0xffff;
	private static final int DATA_ERROR    = 0xfffe;
	private static final int DATA_FAULT    = 0xfffd;
	private static final String BEAN_LABEL  = "bean";
	private static final String ERROR_LABEL = "error";
	
	/**
	 * Receives the nickname posted from the background init thread and applies it on the main
	 * thread, after closing the loading spinner. Failure paths send an empty message, so
	 * getString("screen_name") finds no mapping and returns null.
	 */
	private Handler initHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(initDialog != null && initDialog.isShowing())  {
				initDialog.dismiss();
			}
			nickTextView.setText(msg.getData().getString("screen_name"));
		};
	};
	
	/**
	 * Weibo upload outcome: arg1 1 is success and -1 is failure. clear() runs for any message, so
	 * the activity finishes after a failed upload too.
	 */
	private Handler handler = new Handler(){
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.arg1 == 1) showText(R.string.content_message_success);
			if(msg.arg1 == -1) showText(R.string.content_message_failure);
			clear();
		};
	};
	
	private TextWatcher watcher = new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Shows the characters left out of 140, with no lower bound: 150 typed characters
			// display "-10".
			amountTextView.setText(140 - s.length() + "");

		}};
	
	/**
	 * Result passed back by clear(); the back button uses 2 instead.
	 */
	private static int RESULT_CODE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		String strMsg = getString(R.string.str_loading);
		initDialog = new ProgressDialog(ShareActivity.this);
	    initDialog.setCancelable(true);
	    initDialog.setMessage(strMsg);
	    initDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    initDialog.show();
		// 创建分享加载框
		createShareDialog();	
		// 初始化
		init();
		// Network lookups run off the main thread. Each init method checks appName itself, so at
		// most one of them does any work.
		new Thread(new Runnable(){
			public void run() {
				weiboInit();
				renrenInit();
			}
			
		}).start();
	}
	
	/**
	 * Needs init() to have run first, since appName is read from preferences there. This is why
	 * onCreate calls init() before starting the thread.
	 */
	private void weiboInit(){
		if(appName.equals("sina")){
			// 验证微博登录验证
			if(WeiboUtils.isLogin(ShareActivity.this)) {
				Oauth2AccessToken  accessToken = WeiboUtils.getOauth2AccessToken(ShareActivity.this);
				UsersAPI mUsersAPI  = new UsersAPI(accessToken);
				// The stored uid string is parsed to a long for the users/show call. On success
				// the JSON "screen_name" goes to initHandler in a Bundle.
				mUsersAPI.show(Long.parseLong(WeiboUtils.getUid(ShareActivity.this)), new RequestListener(){
					
					public void onComplete(String response) {
						try {
							// 调用 Weibo 服务器的 open-api  拿到用户的昵称
							JSONObject mJSONObject = new JSONObject(response);
							Message msg = initHandler.obtainMessage();
							Bundle data = new Bundle();
							data.putString("screen_name", mJSONObject.getString("screen_name") );
							msg.setData(data);
							initHandler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							// A missing field or bad JSON still dismisses the loading dialog
							// through initHandler, but leaves the nickname without a value.
							initHandler.sendEmptyMessage(1);
						}
					}
					
					public void onIOException(IOException e) {
						e.printStackTrace();
						initHandler.sendEmptyMessage(1);
					}
					
					public void onError(WeiboException e) {
						e.printStackTrace();
						initHandler.sendEmptyMessage(1);
					}
				});						
			}else {
				Log.i(TAG, "weibo must login");
				finish();
			}
		}

	}

	private void init() {
		// 设置内容试图
		setContentView(R.layout.share_content);
		// Both values come from preferences set elsewhere. A null filePath skips the preview, and
		// shareContent later reports the missing file.
		filePath = AppUtils.getString(ShareActivity.this, "file_path");
		appName  = AppUtils.getString(ShareActivity.this, "app_name");
		// 用户昵称
		nickTextView = (TextView) findViewById(R.id.nick_name);
		
		// 剩余字数
		amountTextView = (TextView) findViewById(R.id.share_amount);
		
		// 内容文本框
		contentText = (EditText) findViewById(R.id.content_text);
		contentText.addTextChangedListener(watcher);
		// The watcher is attached first, so setting the random default text also updates the
		// remaining-character counter.
		contentText.setText(getInitContent());
		
		// 分享图片
		shareImage = (ImageView) findViewById(R.id.share_image);
		
		if(filePath != null) {
			// 从文件中获取图片
			Bitmap mBitmap = getBitmap(filePath);
			// A path that no longer decodes ends the screen straight away with a toast.
			if(mBitmap == null){
				showText(R.string.not_exist_repeat);
				finish();
				return;
			}
			shareImage.setImageBitmap(mBitmap);
		}
		findViewById(R.id.share_content).setOnClickListener(this);
		findViewById(R.id.share_back).setOnClickListener(this);
	}
	
	/***
	 * 
	 * 功能：加载框
	 */
	private void createShareDialog(){
		String strMsg = getString(R.string.content_message_sending);
		mProgressDialog = new ProgressDialog(this);
	    mProgressDialog.setCancelable(true);
	    mProgressDialog.setMessage(strMsg);
	    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.share_content :
				// The spinner is shown before the checks in shareContent. Each early-exit branch
				// there dismisses it again.
				mProgressDialog.show();
				shareContent();
			    break;
			case R.id.share_back	:
			    setResult(2);
				finish();
				break;
		}
	}
	
	/**
	 * 
	 * 功能：截屏内容分享入口
	 */
	private void shareContent() {
		
		// Order of checks: network first, then that the screenshot file exists, then dispatch by
		// app name.
		if( HttpUtils.isNetworkAvailable(ShareActivity.this) )  {
			File file = filePath == null ? null : new File(filePath);
			if(file != null && file.exists()){
				if ("sina".equals(appName)) shareToSina();
				if("renren".equals(appName)) shareToRenRen();
			}else {
				showText(R.string.not_exist);
				mProgressDialog.dismiss();
			}
		}else {
			showText(R.string.errorMsg);
			mProgressDialog.dismiss();
		}
		
	}
	
	/**
	 * 
	 * 功能：新浪微博分享
	 */
	private void shareToSina() {
		if(contentText == null){
			if(mProgressDialog != null) mProgressDialog.dismiss();
			return;
		}
		if(contentText.getText() == null) {
			if(mProgressDialog != null) mProgressDialog.dismiss();
			return;
		}
		
		String content = contentText.getText().toString();
		if(content == null || TextUtils.isEmpty(content)){
			showText(R.string.content_message);
			if(mProgressDialog != null) mProgressDialog.dismiss();
			return;
		}
		
		// The token comes from WeiboUtils storage. The text and the local file path are uploaded
		// together, and the listener forwards the outcome to handler.
		Oauth2AccessToken oauth2AccessToken = WeiboUtils.getOauth2AccessToken(ShareActivity.this);
		StatusesAPI mStatusesAPI = new StatusesAPI(oauth2AccessToken);
		mStatusesAPI.upload(content, filePath, null, null, new RequestListener(){

			@Override
			public void onComplete(String response) {
				Message msg = handler.obtainMessage();
				msg.arg1 = 1;
				handler.sendMessage(msg);
				Log.i(TAG, "response=" + response);
			}

			@Override
			public void onError(WeiboException e) {
				e.printStackTrace();
				Message msg = handler.obtainMessage();
				msg.arg1 = -1;
				handler.sendMessage(msg);
			}

			@Override
			public void onIOException(IOException e) {
				e.printStackTrace();
				Message msg = handler.obtainMessage();
				msg.arg1 = -1;
				handler.sendMessage(msg);
			}
			
		});
	}
	
	/**
	 * 功能：弹出框
	 * @param res
	 */
	private void showText(int res){
		String text = getString(res);
		Toast.makeText(ShareActivity.this, text, Toast.LENGTH_SHORT).show();
	}
	
	
	private void clear(){
		// Deletes the screenshot only when the path points to an existing regular file. It also
		// removes the stored path so it cannot be reused.
		if(filePath != null && !"".equals(filePath)){
			File file = new File(filePath);
			if(file.isFile() && file.exists()){
				file.delete();
			}
		}
		AppUtils.removeString(ShareActivity.this, "file_path");
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		setResult(RESULT_CODE);
		finish();
	}
	
	private Bitmap  getBitmap (String filePath){
		// 根据path绑定图片
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at full size (sample size 1) and then scales the result with a matrix.
		options.inSampleSize = 1;
		Bitmap bm = BitmapFactory.decodeFile(filePath, options);
		
		DisplayMetrics dm  = new DisplayMetrics();
		
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		if(bm == null) return null;
		// 得到新的图片
		int width  = bm.getWidth();
		int height = bm.getHeight();
		// The target is 2/5 of the screen on each axis, with width and height scaled separately.
		// On a 1080x1920 screen the target is 432x768, so a 1080x1920 screenshot is scaled by 0.4
		// on both axes.
		float newWidth  = 2 * dm.widthPixels / 5f;
	    float newHeight = 2 * dm.heightPixels / 5f;
	    float scaleWidth = newWidth / width;
	    float scaleHeight = newHeight / height;
	    Matrix matrix = new Matrix();
	    matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bm, 0, 0,width, height, matrix, true);
	}
	
	/**
	 * ********************************************人人网功能区***************************************
	 */
	
	// 后台线程初始化，主线程上传时读取
	private volatile PhotoUploadRequestParam photoParam=null; //照片上传参数
	
	/**
	 * Both Renren fields are written on the background init thread and read on the main thread.
	 * renrenInit assigns photoParam before renren, so once renren reads as non-null, photoParam is
	 * visible too.
	 */
	private volatile Renren renren;
	
	
	/**
	 * 
	 * 功能：人人网分享
	 */
	private void shareToRenRen() {
		// 人人网尚未初始化完成
		if(renren == null) {
			// A null client means renrenInit has not finished yet; the user gets the loading text
			// and the spinner closes.
			showText(R.string.str_loading);
			mProgressDialog.dismiss();
			return;
		}
		if( contentText != null ){
			if( contentText.getText() != null ){
				String content = contentText.getText().toString();
				if(content == null || TextUtils.isEmpty(content)){
					showText(R.string.content_message);
					if(mProgressDialog != null) mProgressDialog.dismiss();
					return ;
				}
				uploadPhoto();
			}
		}
	}
	
	private void renrenInit(){

		if("renren".equals(appName)){
			// Must be assigned before renren; see the field comment on the ordering.
			photoParam = new PhotoUploadRequestParam();
			renren = new Renren("YOUR_RENREN_API_KEY","","",
					ShareActivity.this);

			// 拿到人人网用户名
			Bundle parameters = new Bundle();
			parameters.putString("method", "users.getInfo");
		    // requestJSON is called synchronously here, which is why renrenInit only runs on the
		    // background thread.
		    String result = renren.requestJSON(parameters);
		    try {
				// Expects a JSON array of user records and takes the "name" of the first one. Any
				// parse failure falls back to an empty message to initHandler.
				JSONObject json = new JSONArray(result).getJSONObject(0);
				Message msg = initHandler.obtainMessage();
				Bundle data = new Bundle();
				data.putString("screen_name", json.getString("name") );
				msg.setData(data);
				initHandler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
				initHandler.sendEmptyMessage(1);
			}
		}
	}
	
	/*
	 * 功能：上传照片
	 */
	private void uploadPhoto()    { 
		File file = new File(filePath);
		photoParam.setFile(file);
		AsyncRenren asyncRenren = new AsyncRenren(renren);
		// Each listener callback packs its result into a Message for photoHandler. A null error,
		// fault or bean sends nothing.
		asyncRenren.publishPhoto(photoParam, new AbstractRequestListener<PhotoUploadResponseBean>() {	

			public void onRenrenError(RenrenError renrenError) {
				if(renrenError != null) {
					Message message = new Message();
					Bundle   bundle = new Bundle();
					bundle.putString(ERROR_LABEL, renrenError.getMessage());
					message.what = DATA_ERROR;
					message.setData(bundle);
					photoHandler.sendMessage(message);
				}
			}
			
			public void onFault(Throwable fault) {
				if(fault != null) {
					Message message = new Message();
					Bundle   bundle = new Bundle();
					bundle.putString(ERROR_LABEL, fault.getMessage());
					message.what = DATA_FAULT;
					message.setData(bundle);
					photoHandler.sendMessage(message);
				}
			}

			@Override
			public void onComplete(PhotoUploadResponseBean bean) {
				// 成功返回消息
				if(bean != null){
					Message message = new Message();
					Bundle   bundle = new Bundle();
					bundle.putParcelable(BEAN_LABEL, bean);
					message.what = DATA_COMPLETE;
					message.setData(bundle);
					photoHandler.sendMessage(message);
				}
			}
		});
		// Re-shows the spinner if it was closed while the asynchronous upload is still running.
		if(mProgressDialog != null && ( !mProgressDialog.isShowing() ) ) {
			mProgressDialog.show();
		}
	}
	
	private void feedPublic(String imageURl) {
		if(renren != null){
		AsyncRenren asyncRenren = new AsyncRenren(renren);
		// The feed uses the app name as its title and the edited text as its body. The uploaded
		// photo's URL fills both image fields, and the remaining fields are empty strings.
		FeedPublishRequestParam param = new FeedPublishRequestParam(getString(R.string.app_name), 
				  contentText.getText().toString(),//新鲜事内容,
				  imageURl, 
		          imageURl, 
		          "", "", "", "");
		AbstractRequestListener<FeedPublishResponseBean> listener = new AbstractRequestListener<FeedPublishResponseBean>() {
			@Override
			public void onComplete(FeedPublishResponseBean bean) {
				// Each feed callback switches to the UI thread before touching the dialog, showing
				// a toast or finishing the activity.
				ShareActivity.this.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						mProgressDialog.dismiss();
						showText(R.string.content_message_success);
						Log.i("url", "FeedPublish onComplete");
						clear();
					}
					
				});
			}

			@Override
			public void onRenrenError(RenrenError renrenError) {
				ShareActivity.this.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						mProgressDialog.dismiss();
						showText(R.string.content_message_failure);
						clear();
					}
					
				});
			}

			@Override
			public void onFault(Throwable fault) {
				ShareActivity.this.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						mProgressDialog.dismiss();
						showText(R.string.content_message_failure);
						clear();
					}
					
				});
			}
		};
		asyncRenren.publishFeed(param, listener, true);
	}
	}
	
	Handler photoHandler = new Handler(){
		
		public void handleMessage(Message msg) {
			
			// 调用主方法
			super.handleMessage(msg);
			// 包含返回的消息
			Bundle bundle;
			// Runs on the main thread. A completed photo upload chains into the feed post with the
			// large-image URL from the response bean.
			switch(msg.what) {
				case DATA_COMPLETE :
					// 加载完成
					bundle = msg.getData();
					if(bundle != null) {
						PhotoUploadResponseBean bean = bundle.getParcelable(BEAN_LABEL);
						if(bean != null){
							feedPublic(bean.getSrc_big());
						}
					}
					break;
				// Unlike the feed and Weibo callbacks, the photo upload failure paths do not call
				// clear(). The activity stays open and the screenshot file is kept.
				case DATA_ERROR :
					//加载失败
					mProgressDialog.dismiss();
					showText(R.string.content_message_failure);
					bundle = msg.getData();
					if(bundle != null){
						bundle.getString(ERROR_LABEL);
					}
					break;
				case DATA_FAULT:
					//加载失败
					mProgressDialog.dismiss();
					showText(R.string.content_message_failure);
					bundle = msg.getData();
					if(bundle != null){
						bundle.getString(ERROR_LABEL);
					}
					break;
				// Any other what value only closes the spinner.
				default :
					mProgressDialog.dismiss();
					break;
			}
		}
	};
	
	
	

	private String getInitContent() {
		// Math.random()*4+1 lies in [1,5), so rounding gives 1 to 5. The values 1 and 5 each cover
		// half-width bands (about 12.5% each), while 2, 3 and 4 each get about 25%.
		Long rand = Math.round( Math.random() * 4 + 1);
		// The "renren" app name selects the Renren text set; any other value gets the general set.
		if(appName.equals("renren")){
			return rand == 1 ? getString(R.string.share_renren_content_1) : 
					  rand == 2 ? getString(R.string.share_renren_content_2) :
						  rand == 3 ? getString(R.string.share_renren_content_3) :
							  rand == 4 ? getString(R.string.share_renren_content_4) :
								  rand == 5 ? getString(R.string.share_renren_content_5) : getString(R.string.share_renren_content_1);
		}
		return rand == 1 ? getString(R.string.share_content_1) : 
			  rand == 2 ? getString(R.string.share_content_2) :
				  rand == 3 ? getString(R.string.share_content_3) :
					  rand == 4 ? getString(R.string.share_content_4) :
						  rand == 5 ? getString(R.string.share_content_5) : getString(R.string.share_content_1);
	}
	
	/**
	 * Log tag used by the Weibo paths above.
	 */
	public static final String TAG = ShareActivity.class.getSimpleName();

}
