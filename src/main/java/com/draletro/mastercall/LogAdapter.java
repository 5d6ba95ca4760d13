/*
 * Adapts a list of Binfo log entries to rows of the log layout, each showing an icon, a date, a
 * message and a contact name. setListItems must be called before the list asks for getCount,
 * because the list starts out null. Each row reuses a cached AppViewHolder and, on every bind,
 * reapplies the saved language through setl before filling its views.
 */
package com.draletro.mastercall;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

public class LogAdapter extends BaseAdapter {

	private List<Binfo> mApps;
	
	private LayoutInflater mInflater;


	public LogAdapter(Context context) {

		mInflater = LayoutInflater.from(context);
		this.context = context;
		
	}
	/**
	 * Must be a ContextWrapper such as an Activity, because setl casts it to reach the base
	 * context.
	 */
	public Context context;

	public Object getItem(int i) {
		return mApps.get(i);
	}

	/**
	 * Ids are list positions, not database _id values.
	 */
	public long getItemId(int i) {
		return i;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		AppViewHolder holder = null;
		try {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.log, null);
			holder = new AppViewHolder();
			holder.what = (ImageView) convertView.findViewById(R.id.what);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.msg = (TextView) convertView.findViewById(R.id.message);
			holder.who = (TextView) convertView.findViewById(R.id.who);
			convertView.setTag(holder);
		} else {
			holder = (AppViewHolder) convertView.getTag();
			holder.setl();
		}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
		holder.setl();
		holder.setDate(mApps.get(position).getLct());
		holder.sel(mApps.get(position).getMisc1());
		holder.setMsg(mApps.get(position).getMisc1());
		holder.setWho(mApps.get(position).getContactName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}


	public void setListItems(List<Binfo> list) {
		mApps = list;

	}

	
	public class AppViewHolder {
		
		private ImageView what;
		private TextView who;
		private TextView date;
		private TextView msg;
		
		
		public void setl() {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			String lang = "en";
			try {
				lang = preferences.getString("lang", Locale.getDefault()
						.toString());
			} catch (Exception e) {
			}
			if ((lang.equals("en")) || (lang.equals("en_US")))
				lang = "en_US";

			// "en" and "en_US" are both mapped to en_US first, so English becomes language en with
			// country US; other values are split on the underscore as in Det.
			Locale locale = new Locale(lang.split("_")[0], lang.contains("_") ? lang.split("_")[1] : "");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			((ContextWrapper) context)
					.getBaseContext()
					.getResources()
					.updateConfiguration(
							config,
							((ContextWrapper) context).getBaseContext()
									.getResources().getDisplayMetrics());
		}

		public void sel(String type) {
			// A misc1 beginning with "call" gets the phone icon; every other value, including an
			// "sms" entry, gets the out icon.
			if (type.startsWith("call"))
				try {
					what.setBackgroundResource(R.drawable.phone);
				} catch (Exception e) {
					e.printStackTrace();
				}
			else
				try {
					what.setBackgroundResource(R.drawable.out);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		
		public void setDate(String d) {
			date.setText(d);
		}
		
		
		public void setMsg(String m) {
			try {
				// An "sms" entry shows the text after its first "sms", so "smsHello" becomes
				// "Hello"; other values, and a null that throws, show the callb string.
				if ((m.length() > 1) && (m.startsWith("sms")))
				msg.setText(m.replaceFirst("sms", ""));
				else 
				msg.setText(context.getResources().getString(R.string.callb));
			} catch (Exception e) {
				msg.setText(context.getResources().getString(R.string.callb));
			}
		}
		public void setWho(String k) {
			who.setText(k);
		}
		
	}

	@Override
	public int getCount() {
		return mApps.size();
	}
	
	String text = null;

	}
