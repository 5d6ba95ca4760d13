/*
 * Handles two broadcasts. For an incoming SMS it rebuilds the message from its PDUs and, depending
 * on the settings, aborts the broadcast for every message or only for senders whose stored number
 * equals the sender address exactly, raising that entry's SMS count and logging through
 * updaterecs. For a phone-state change that carries an incoming number, it passes the intent
 * extras to Bservice, which does the call handling. The context and settings fields are set on
 * each onReceive and read by updaterecs, notify and getCN, so those helpers work only inside
 * onReceive.
 */
package com.draletro.mastercall;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.List;

public class CMReceiver extends BroadcastReceiver {
    boolean blockAllSms=false;
    boolean blockSmsFromBlocked=false;
    boolean log=true;
    boolean note=false;
    Context context;
    SharedPreferences sp;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context=context;
        if ( intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            sp = PreferenceManager.getDefaultSharedPreferences(context);
            blockAllSms = sp.getBoolean("pref5", false);
            note = sp.getBoolean("pref9", false);
            log = sp.getBoolean("pref8", true);
            blockSmsFromBlocked = sp.getBoolean("pref1", false);
            final DBRecs recs = new DBRecs(context);
            final DBHelper db = new DBHelper(context);
            Bundle bundle = intent.getExtras();
            SmsMessage[] smsMessage = null;
            // A long message can arrive as several PDUs. The first one's sender is used below, with
            // the bodies of all parts joined in order.
            Object[] messages = (Object[]) bundle.get("pdus");
            smsMessage = new SmsMessage[messages.length];
            String body = "";
            for (int n = 0; n < messages.length; n++) {
                smsMessage[n] = SmsMessage.createFromPdu((byte[]) messages[n]);
                body += smsMessage[n].getMessageBody();

            }

            System.out.println("BAS "+blockAllSms+"\nBSFBN  "+blockSmsFromBlocked);

            final List<Binfo> bi = db.getAllbinfos();
            if (blockAllSms) {


                // abortBroadcast stops delivery of this ordered broadcast to lower-priority
                // receivers; the log uses the sender's contact name, or the address when no
                // contact matches.
                abortBroadcast();
                updaterecs(db, recs, getCN(smsMessage[0].getOriginatingAddress()), smsMessage[0]
                                .getOriginatingAddress(),
                        body);

            }
            // This check also runs after the block-all branch. A listed sender then gets its
            // counter raised, but is logged and notified only once, by that branch.
            if (blockSmsFromBlocked) {
                for (Binfo todo : bi) {
                    if (todo.phone_no != null && todo.phone_no.equals(smsMessage[0]
                            .getOriginatingAddress())) {
                        abortBroadcast();
                        // Only the SMS counter is raised; the call count is passed back unchanged
                        // so updatebinfo keeps it.
                        todo.scount++;
                        db.updatebinfo(todo.id, todo.count,
                                todo.scount);
                        if (!blockAllSms)
                            updaterecs(db, recs, todo.contact_name,
                                    todo.phone_no,
                                    body);

                    }
                }
            }
            recs.closeDB();
            db.closeDB();
        }
        // This is a separate check, not an else, so each intent is tested against both actions.
        if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
        {

            String incomingNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
            // Intents without an incoming number are ignored; the whole bundle is forwarded so the
            // service reads the same extra.
            if (!TextUtils.isEmpty(incomingNumber)) {
                block(context, intent.getExtras());
            }
        }
    }

    private void updaterecs(DBHelper db, DBRecs recs, String contactName,
                            String originatingAddress, String messageBody) {
        if (log){
            // The record stores "sms" directly followed by the body in the misc1 slot, e.g. the
            // body "hi" is stored as "smshi".
            Binfo logEntry = new Binfo(null, contactName, originatingAddress, "sms"+messageBody, 0, null);
            recs.createBinfo(logEntry);
        }
        if (note)
        {
            notify(" 1 "+context.getResources().getString(R.string.bsms), context.getResources().getString(R.string.app_name));
        }
    }

    private void block(Context context, Bundle bundle) {

        try {
            // The call is handled in Bservice rather than here, and a failure to start the service
            // is only printed.
            Intent i = new Intent(context, Bservice.class);
            i.putExtras(bundle);
            context.startService(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void stdk(String x){
        // Writes to standard output with a prefix that marks lines from this receiver.
        System.out.println("CMRECEIVER  :  "+x);
    }
    /**
     * Uses the notification id 8, unlike the 7 used by Bservice, so SMS and call notifications do
     * not replace each other; a newer SMS notification replaces the older one.
     */
    public void notify(String head, String tail) {
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.note)
                        .setContentTitle(tail)
                        .setAutoCancel(true)
                        .setContentText(head);
// Creates an Intent for the Activity

        Intent resultIntent = new Intent(context,RLog.class);

        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        mBuilder.setContentIntent(resultPendingIntent);
// mId allows you to update the notification later on.
        mNotifyMgr.notify(8, mBuilder.build());
    }

    /**
     * Returns the first matching contact's display name, or the address itself when nothing
     * matches or the query yields no cursor.
     */
    public String getCN(String no){String name = no; String[] projection = new String[] {
            ContactsContract.PhoneLookup.DISPLAY_NAME,
            ContactsContract.PhoneLookup._ID};
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(no));
        Cursor cursor = context.getContentResolver().query(contactUri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
            cursor.close();
        }
        return name;}
}
