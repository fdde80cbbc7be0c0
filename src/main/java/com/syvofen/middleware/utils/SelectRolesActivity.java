/*
 * Builds its views from resources looked up by name at runtime and loads every saved user through
 * DBImpl. It reads the bindsucid preferences to decide where a tapped role goes. Both exits, a
 * role tap and the other-login link, finish this activity, so it never stays beneath the next
 * screen.
 */
package com.syvofen.middleware.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvofen.middleware.OwnerSdkHelper;

import java.util.List;

/**
 * Lists the roles saved on this device. A bound role goes on to ResultActivity, an unbound one to
 * BindActivity; "login another account" hands over to the owner SDK's login.
 */
public class SelectRolesActivity extends Activity {
	private DBInterface db = new DBImpl();
	private List<UserInfo> list;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resources are resolved by name, so the layout and ids need not be in this module's R
		// class; a name that is not found gives id 0.
		setContentView(getResources().getIdentifier("fanyou_select_roles", "layout",
				getPackageName()));
		// Touches outside the dialog-style window don't close it, so the player must choose a role
		// or the other login.
		setFinishOnTouchOutside(false);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		// Sets the window width to 90% of the screen width, e.g. 1080 px gives 972.
		lp.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		init();
	}

	private void init() {
		// Maps an openid to the text suc once binding that account succeeded.
		preferences = getSharedPreferences("bindsucid", Activity.MODE_PRIVATE);
		list = db.getUserInfos(this);
		TextView tvmsg = (TextView) findViewById(getResources().getIdentifier("textView1",
				"id", getPackageName()));
		// The message at the top comes from the ownermsg extra of the starting intent.
		tvmsg.setText(getIntent().getStringExtra("ownermsg"));
		TextView tvlogin = (TextView) findViewById(getResources().getIdentifier("textView2",
				"id", getPackageName()));
		tvlogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OwnerSdkHelper.login();
				SelectRolesActivity.this.finish();
			}
		});
		ListView lvroles = (ListView) findViewById(getResources().getIdentifier("enter_role_listview",
				"id", getPackageName()));
		lvroles.setAdapter(new SelectRoleAdapter(this, list));
		lvroles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UserInfo info = list.get(position);
				Intent i;
				// An openid with no entry reads as empty text and so counts as unbound.
				if (preferences.getString(info.getOpenId(), "").equals("suc")) {
					i = new Intent(SelectRolesActivity.this, ResultActivity.class);
					// Result code 2 is what ResultActivity receives for an account that is already
					// bound.
					i.putExtra("bindResultCode", "2");
					i.putExtra("openid", info.getOpenId());
				} else {
					i = new Intent(SelectRolesActivity.this, BindActivity.class);
					i.putExtra("openid", info.getOpenId());
					// BindActivity also gets the user type; the result screen gets only the
					// openid.
					i.putExtra("usertype", info.getUserType());
				}
				startActivity(i);
				SelectRolesActivity.this.finish();
			}
		});
	}
}
