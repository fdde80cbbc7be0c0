/*
 * Shows the outcome of a bind, chosen by the "bindResultCode" extra: "2" means already bound, "1"
 * means a new bind succeeded and "0" means failure with a message. Each code maps to a value of
 * bindresult that decides what the button does. For an already bound role it restores the stored
 * open_id and login_key for the openid and calls OwnerSdkHelper.login; after a new bind it parses
 * the login reply, saves the credentials and dispatches a login event to the listener; after a
 * failure it only closes.
 */
package com.syvofen.middleware.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.syvofen.middleware.OwnerSdkHelper;
import com.syvofen.sdk.FileUtils;
import com.syvofen.sdk.OwnerSDK;

import java.util.Date;

import org.json.JSONObject;

public class ResultActivity extends Activity {
	private TextView tvtitle;
	private TextView btresult;
	private String username;
	private String password;
	/**
	 * 1 is an already bound role, 2 is a new successful bind and 3 is a failure; 0 stays when the
	 * code is unknown, and then the button only closes.
	 */
	private int bindresult = 0;
	private String loginMsg;
	private String openid;
	private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    FileUtils _file = new FileUtils();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("fanyou_result", "layout",
				getPackageName()));
		setFinishOnTouchOutside(false);
		android.view.WindowManager.LayoutParams lp = getWindow()
				.getAttributes();
		Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		lp.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		init();

	}

	private void init() {
		// Uses OwnerSdkHelper.context, so init must have run; the per-openid keys written in the
		// new-bind case are read back in the already-bound case.
		preferences=OwnerSdkHelper.context.getSharedPreferences("owner_sdk",Activity.MODE_PRIVATE);
	    editor=preferences.edit();
		username = getIntent().getStringExtra("username");
		password = getIntent().getStringExtra("password");
		openid = getIntent().getStringExtra("openid");
		tvtitle = (TextView) findViewById(getResources().getIdentifier(
				"result_title", "id", getPackageName()));
		btresult = (TextView) findViewById(getResources().getIdentifier(
				"result_bt", "id", getPackageName()));
		btresult.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(bindresult==1){
					// getString returns null when nothing was stored for this openid, and that
					// null is saved as open_id.
					editor.putString("open_id", preferences.getString(openid, null));
			        editor.putString("login_key", preferences.getString(openid+"key", null));
					editor.commit();
					OwnerSdkHelper.login();
					ResultActivity.this.finish();						
				}else if(bindresult==2){
					try{
						JSONObject json=new JSONObject(loginMsg);
						int result= json.getInt("code");
						if(result==1){
			    			String open_id = json.getString("openid");
			    			String login_key = json.getString("login_key");
			    			editor.putString("open_id", open_id);
				        	editor.putString("login_key", login_key);
				        	// Milliseconds since the epoch.
				        	Long time = new Date().getTime();
				        	editor.putLong("last_login_time", time);
				        	editor.commit();
				        	// The second write stores per-openid copies, so a later already-bound
				        	// result can restore them by openid.
				        	editor.putString(openid,open_id);
				        	editor.putString(openid+"key", login_key);
				        	editor.commit();
				        	Intent i = new Intent();
                            i.putExtra("open_id", open_id);
                            i.putExtra("token", json.getString("token"));
                            i.putExtra("timestamp", json.getString("timestamp"));
			    			// The event carries open_id, token and timestamp from the reply; if
			    			// any key is missing the exception is caught, no event is sent and the
			    			// screen still closes.
			    			OwnerSdkHelper.finishLoginListener.onEventDispatch(OwnerSDK.LOGIN_ACTION_CODE,i);
			    		}
					}catch(Exception e) {
					    System.err.println(e);
					}
				    ResultActivity.this.finish();
				}else{
					ResultActivity.this.finish();
				}
			}
		});
		// Code "2" maps to bindresult 1 and "1" maps to 2, so the numbers don't match.
		if(getIntent().getStringExtra("bindResultCode").equals("2")){
			bindresult=1;
			tvtitle.setText("此账号已绑定");
			btresult.setText("进入游戏");
		}else if(getIntent().getStringExtra("bindResultCode").equals("1")){
			bindresult=2;
			tvtitle.setText("账号绑定成功，以后需使用该账号和密码登陆该角色，请牢记你的账号和密码：\n\n账号："+username+"\n密码："+password);
			btresult.setText("进入游戏");
			// Only this case stores the reply, and the reply is parsed only when bindresult is 2.
			loginMsg=getIntent().getStringExtra("loginmsg");
		}else if(getIntent().getStringExtra("bindResultCode").equals("0")){
			bindresult=3;
			tvtitle.setText("账号绑定失败："+getIntent().getStringExtra("bindResultErrorMsg"));
			btresult.setText("返回");
		}
	}

}
