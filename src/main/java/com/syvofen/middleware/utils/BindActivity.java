/*
 * Dialog-style screen that binds a username and password to the role named by the "openid" and
 * "usertype" extras. The confirm button posts the credentials, signed by SdkTools.addBindParams,
 * to the register endpoint, and toBindUser parses the reply by storing its "msg" and checking its
 * "code". On success it opens ResultActivity with code "1", the credentials and the raw reply,
 * marks the openid as "suc" in the "bindsucid" preferences that SelectRoleAdapter reads, and
 * closes itself. On failure it opens ResultActivity with code "0" and the message. The back button
 * returns to SelectRolesActivity.
 */
package com.syvofen.middleware.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syvofen.middleware.Constants;
import com.syvofen.middleware.SdkTools;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BindActivity extends Activity {
	private TextView tvback, tvsure;
	private EditText edid, edkey;
	private DBInterface db = new DBImpl();
	private String openid,usertype;
	private ProgressBar pBar;
	/**
	 * Set by toBindUser from the reply's "msg"; the failure branch reads it, so the reply must be
	 * parsed before that intent is built.
	 */
	private String msg;
	private String _id, _password;
	
	/**
	 * "bindsucid" file, in which the key is an openid and the value "suc" marks a bound role.
	 */
	private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and view ids are looked up by name at runtime, so renaming a resource breaks
		// the lookup without a compile error.
		setContentView(getResources().getIdentifier("fanyou_bind", "layout",
				getPackageName()));
		setFinishOnTouchOutside(false);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		// For a 1080 by 1920 display this requests 972 by 1536 pixels.
		lp.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		lp.height = (int) (d.getHeight() * 0.8); // 高度设置为屏幕的0.8
		init();
	}

	private void init() {
		// getStringExtra returns null when an extra is absent; these values are sent as user_type
		// and link_id in the bind request.
		usertype = getIntent().getStringExtra("usertype");
		openid = getIntent().getStringExtra("openid");
		edid = (EditText) findViewById(getResources().getIdentifier("ed_id",
				"id", getPackageName()));
		edkey = (EditText) findViewById(getResources().getIdentifier("ed_key",
				"id", getPackageName()));
		tvback = (TextView) findViewById(getResources().getIdentifier("account_back",
				"id", getPackageName()));
		tvsure = (TextView) findViewById(getResources().getIdentifier("account_ensure",
				"id", getPackageName()));
		pBar = (ProgressBar) findViewById(getResources().getIdentifier("progressBar", "id",
				getPackageName()));
		tvback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes this screen and reopens the role list with an empty "ownermsg".
				BindActivity.this.finish();
				Intent i = new Intent(BindActivity.this, SelectRolesActivity.class);
     			i.putExtra("ownermsg", "");
     			startActivity(i);
			}
		});

		tvsure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBind();
			}
		});

        preferences=getSharedPreferences("bindsucid",Activity.MODE_PRIVATE);
        editor=preferences.edit();
	}

	private void doBind() {
		// Each result branch below hides the bar again.
		pBar.setVisibility(View.VISIBLE);
		// The values are stored in fields so the callback passes the same account and password to
		// ResultActivity that were sent.
		_id = edid.getText().toString();
		_password = edkey.getText().toString();
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(BindActivity.this,
				Constants.ownerServer + "/service/user/register", SdkTools.addBindParams(_id, _password,usertype,openid),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String str = new String(responseBody);
						// onSuccess covers all 2xx replies, but only status 200 is acted on.
						if (statusCode == 200) {						
							// toBindUser sets msg before it returns, so the failure branch reads
							// the message from this reply.
							if (toBindUser(str)) {
								pBar.setVisibility(View.GONE);
								Intent i = new Intent(BindActivity.this,
										ResultActivity.class);
								i.putExtra("bindResultCode", "1");
								i.putExtra("username", _id);
								i.putExtra("password", _password);
								i.putExtra("loginmsg", str);
								i.putExtra("openid", openid);
								startActivity(i);
								// commit writes synchronously, so the adapter sees "suc" for this
								// openid the next time the role list is drawn.
								editor.putString(openid, "suc");
								editor.commit();
								BindActivity.this.finish();
							} else {
								pBar.setVisibility(View.GONE);
								Intent i = new Intent(BindActivity.this,
										ResultActivity.class);
								i.putExtra("bindResultCode", "0");
								// This activity is not finished here, so it stays beneath
								// ResultActivity and the user can retry.
								i.putExtra("bindResultErrorMsg", msg);
								startActivity(i);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// responseBody is null when no response was received
						String str = responseBody == null ? "" : new String(responseBody);
						pBar.setVisibility(View.GONE);
						// The text after the colon is the failure body, or empty when no reply
						// arrived.
						Toast.makeText(BindActivity.this, "网络连接错误："+str, Toast.LENGTH_SHORT).show();
					}

				});
	}

	Runnable bindRun = new Runnable() {
		@Override
		public void run() {

		}
	};

	/**
	 * Returns true only when "code" is 1; a missing "msg" throws before "code" is read, so it
	 * gives false and leaves msg unchanged.
	 */
	private boolean toBindUser(String str) {
		try {
			JSONObject json = new JSONObject(str);
			try {
				// Encoding to UTF-8 and decoding back as UTF-8 gives the same string.
				msg = new String(json.getString("msg").getBytes("UTF-8"), "utf-8");
				Log.e("result", new String(json.getString("msg").getBytes("UTF-8"), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			int iscucess = json.getInt("code");
			if (iscucess == 1) {
			    return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
}
