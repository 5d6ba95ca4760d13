/*
 * Shows a list of Rinfo entries as rows with a contact name, photo, two counts, a last-called text
 * and a checkbox whose state is written back into the entry. The constructor applies the "lang"
 * preference to the resources of the given context's base context, so that context must be a
 * ContextWrapper. setListItems must run before the list asks for getCount, because mApps starts as
 * null. getView reuses rows through an AppViewHolder kept as the row's tag, and the checkbox tag
 * holds the row position so the one listener per row knows which entry to update.
 */
package com.draletro.mastercall;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

public class AppListTwo extends BaseAdapter {
    private LayoutInflater mInflater;

    private List<Rinfo> mApps;

    String ds=null;
    public Context context;
    public AppListTwo(Context c) {
        mInflater = LayoutInflater.from(c);
        this.context=c;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String lang = "en_US";
        // getString throws when the stored value under "lang" is not a string; the exception is
        // swallowed and "en_US" stays in force.
        try {
            lang=sp.getString("lang", Locale.getDefault().toString());
        }catch (Exception e){}
        if (lang.equals("en")||lang.equals("en_US"))
            lang="en_US";
        // The preference has the shape language_country, so "fr_CA" becomes Locale("fr", "CA") and
        // "de" becomes Locale("de", ""); a plain "en" was widened to en_US just above.
        Locale locale = new Locale(lang.split("_")[0], lang.contains("_") ? lang.split("_")[1] : "");
        // Changes the process-wide default locale as well as, below, the configuration of the base
        // context's resources, so later string lookups through that context follow the preference.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        ((ContextWrapper) this.context).getBaseContext().getResources().updateConfiguration(config, ((ContextWrapper) context).getBaseContext().getResources().getDisplayMetrics());


    }

    public int getCount() {
        // Throws NullPointerException if setListItems has not supplied a list yet.
        return mApps.size();
    }

    public Object getItem(int position) {
        return mApps.get(position);
    }
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list is replaced.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        AppViewHolder holder = null;
        try {
            if (convertView == null) {
                // A new row is built only when the list has none to reuse; reused rows take the
                // else branch and keep their holder and listener.
                convertView = mInflater.inflate(R.layout.blockrowtwo, null);
                holder = new AppViewHolder();


                holder.mbadge = (ImageView) convertView
                        .findViewById(R.id.badge);

                holder.mcontact  = (TextView) convertView
                        .findViewById(R.id.contactname);

                holder.cb = (CheckBox) convertView
                        .findViewById(R.id.sms);
                holder.ccount  = (TextView) convertView
                        .findViewById(R.id.bcallno);
                holder.scount  = (TextView) convertView
                        .findViewById(R.id.bsmsno);
                holder.mlastcalled  = (TextView) convertView
                        .findViewById(R.id.lastcalled);

                // The listener is attached once per row view and reads the row position from the
                // checkbox tag, since the same view is rebound to other positions as the list
                // scrolls.
                holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        try {
                            int getPosition = (Integer) buttonView.getTag();
                            mApps.get(getPosition).setSelected(buttonView.isChecked());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (AppViewHolder) convertView.getTag();
            }

        }catch (Exception e){e.printStackTrace();}

        try {
            // The tag must be set before setChecked: setChecked fires the listener, which then
            // writes the entry's own stored value back to that same entry instead of changing the
            // entry the row showed before.
            holder.cb.setTag(position);

            holder.cb.setChecked(mApps.get(position).isSelected());
            holder.setContactName(mApps.get(position).getCon());
            holder.setIcon( mApps.get(position).getPhoto());
            holder.setbcallcount(mApps.get(position).getCount());
            holder.setbsmscount(mApps.get(position).getScount());
            holder.setLct(mApps.get(position).getLct());

        }catch (Exception e){e.printStackTrace();}

        return convertView;
    }
    /**
     * Caches the views found in a row so rebinding does not search the layout again.
     */
    public class AppViewHolder {

        private TextView mcontact,ccount,scount,mlastcalled;
        private ImageView mbadge;
        private CheckBox cb;

        public void setContactName(String title){
            mcontact.setText(title);
        }

        public void setIcon(Drawable x){
            mbadge.setImageDrawable(x);
        }

        public void setLct(String d){
            mlastcalled.setText(d);
        }

        /**
         * The count is turned into a string first, because TextView.setText(int) would treat the
         * number as a resource id.
         */
        public void setbcallcount(int bcc){
            ccount.setText(""+bcc);
        }

        public void setbsmscount(int bsc){
            scount.setText(""+bsc);
        }

    }
    /**
     * Keeps the caller's list itself, so checkbox changes land in the caller's Rinfo objects.
     */
    public void setListItems(List<Rinfo> newAppInfo) {
        mApps = newAppInfo;
    }
}
