/*
 * Lists UserInfo rows, each as one line made of server id, user name, level and bind status. The
 * status is "已绑定" when the role's openid maps to "suc" in the "bindsucid" preferences that
 * BindActivity writes after a bind succeeds, and "未绑定" otherwise. Row views are reused through a
 * holder stored in the view tag.
 */
package com.syvofen.middleware.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class SelectRoleAdapter extends BaseAdapter{
    private Context context;
    private List<UserInfo> list;
    private SharedPreferences preferences;

    private String statusText;
    public SelectRoleAdapter(Context context,List<UserInfo> list) {
        this.context = context;
        this.list = list;
        preferences=context.getSharedPreferences("bindsucid",Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list position is used as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       SelectRoleAdapterHolder holder;
       // The preference is read each time a row is drawn, so a new bind shows once the list is
       // redrawn.
       if(preferences.getString(list.get(position).getOpenId(), "").equals("suc"))
       {
    	   statusText = "已绑定";
       }else{
    	   statusText = "未绑定";
       }
       // A view is inflated only when there is none to reuse; the holder saves the TextView lookup
       // by name for reused rows.
       if(convertView == null) {
           holder = new SelectRoleAdapterHolder ();
           convertView = LayoutInflater.from(context).inflate(context.getResources().getIdentifier("fanyou_item_role", "layout",
   				context.getPackageName()), null);
           holder.mTextView = (TextView) convertView.findViewById(context.getResources().getIdentifier("role_item", "id",
   				context.getPackageName()));

           convertView.setTag(holder);
       }
       else {
           holder = (SelectRoleAdapterHolder ) convertView.getTag();
       }
        holder.mTextView.setText(list.get(position).getServerId()+" "+list.get(position).getUserName()+" "+list.get(position).getLevel()+" "+statusText);
      
       return convertView;
    }

    class SelectRoleAdapterHolder {
        public TextView mTextView;
    }

}
