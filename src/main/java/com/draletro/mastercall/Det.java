/*
 * Shows a detail panel for one phone number: its name, an avatar taken from the static icon, the
 * blocked-call count passed in, and a count of logged SMS events read from DBRecs. onCreateView
 * first applies the saved language and binds the views. onActivityCreated then reads the arguments
 * "name", "no", "uri" and "count", fills the texts, and sets buttons to call, send a message, open
 * RLog or hide the fragment. smsCount adds up across getmsc runs and is reset only by hide.
 */
package com.draletro.mastercall;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.meg7.widget.CircleImageView;

import java.util.List;
import java.util.Locale;

public class Det extends SherlockFragment {
	int ccount = 0;
	String name, phoneNumber;
	Button callButton;
	Button smsButton;
	Button closeButton;
	Button logButton;
	Button extraButton;
	DBRecs db;
	TextView nameView;
	TextView callBlockedText;
	TextView smsBlockedText;
	CircleImageView avatarView;
	int smsCount = 0;
	/**
	 * Static, so one drawable is shared by every Det; it must be set before the fragment's
	 * activity is created for the avatar to show it.
	 */
	public static Drawable icon;
	String uri;
	String lang = "en";

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		db = new DBRecs(getActivity());
		Bundle args = getArguments();
		name = args.getString("name");
		phoneNumber = args.getString("no");
		uri = args.getString("uri");
		ccount = args.getInt("count");
		// Each view update is wrapped on its own, so a missing string or view leaves the panel
		// partly filled rather than stopping setup.
		try {
			callBlockedText.setText(getResources().getString(R.string.callsb)
					+ " " + ccount);
		} catch (Exception e) {
		}
		try {
			nameView.setText(name);
		} catch (Exception e) {
		}
		try {
			avatarView.setImageDrawable(icon);
		} catch (Exception e) {
		}
		getmsc();
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hide();
			}
		});
		logButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// hide runs first, which also resets smsCount.
				hide();
				try {
					Intent j = new Intent(getActivity(), RLog.class);
					j.putExtra("name", name);
					j.putExtra("no", phoneNumber);
					j.putExtra("uri", uri);
					j.putExtra("which", 0);
					getActivity().startActivity(j);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		callButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// call
					Intent intent = new Intent(Intent.ACTION_CALL);
					// ACTION_CALL places the call at once rather than showing the dialer; any
					// failure, such as a missing permission, is swallowed.
					intent.setData(Uri.parse("tel:" + phoneNumber));
					getActivity().startActivity(intent);
				} catch (Exception e) {
				}
			}
		});
		smsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// open the messaging app for this number
					Intent smsIntent = new Intent(Intent.ACTION_VIEW);
					smsIntent.setType("vnd.android-dir/mms-sms");
					smsIntent.putExtra("address", phoneNumber);
					smsIntent.putExtra("sms_body", "");
					startActivity(smsIntent);
				} catch (Exception e) {
				}

			}
		});
	}

	private void getmsc() {
		List<Binfo> bi = db.getAllbinfos();
		for (int i = 0; i < bi.size(); i++) {
			// Counts rows whose number exactly equals this panel's number and whose misc1 starts
			// with "sms"; for example, rows ("555", "smsHi"), ("555", "call") and ("556", "smsYo")
			// give 1 for "555".
			if (bi.get(i).phone_no.equals(phoneNumber)) {
				if (bi.get(i).misc1.startsWith("sms"))
					smsCount++;
			}
		}
		try {
			smsBlockedText.setText(getResources().getString(R.string.bsms)
					+ " " + smsCount);
		} catch (Exception e) {
		}

		// getAllbinfos has already closed the database, so closeDB reopens it only to close it
		// again.
		db.closeDB();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		try {
			lang = preferences.getString("lang", Locale.getDefault()
					.toString());
		} catch (Exception e) {
			lang = "en";
		}
		// A stored value like "pt_BR" becomes language pt and country BR, while "en" has no
		// underscore, so its country is empty. This runs before inflate so that the layout's
		// strings come from the chosen locale.
		Locale locale = new Locale(lang.split("_")[0], lang.contains("_") ? lang.split("_")[1] : "");
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getActivity()
				.getBaseContext()
				.getResources()
				.updateConfiguration(
						config,
						getActivity().getBaseContext().getResources()
								.getDisplayMetrics());

		View v = inflater.inflate(R.layout.det, container, false);
		callButton = (Button) v.findViewById(R.id.call);
		smsButton = (Button) v.findViewById(R.id.sms);
		logButton = (Button) v.findViewById(R.id.showlog);
		closeButton = (Button) v.findViewById(R.id.close);
		nameView = (TextView) v.findViewById(R.id.name);
		callBlockedText = (TextView) v.findViewById(R.id.cblocked);
		smsBlockedText = (TextView) v.findViewById(R.id.sblocked);
		avatarView = (CircleImageView) v.findViewById(R.id.image);
		return v;
	}

	void hide() {
		// Reset so that the next onActivityCreated count starts from zero instead of adding to the
		// previous total.
		smsCount = 0;
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		ft.hide(this);
		ft.commit();
	}
}
