/*
 * Handles an incoming-call intent: it reads the block settings, compares the caller number with
 * each Binfo from DBHelper.getAllbinfos, and for a match ends the call through blockno, raises the
 * entry's call count, stores it with updatebinfo, optionally writes a "call" record through DBRecs
 * and posts a notification through pren. A block-all setting ends every call, and a block-private
 * setting ends calls whose number, cut down to letters and digits, has at most two characters. The
 * fields carry settings and the number from onHandleIntent to the helpers, so those helpers depend
 * on onHandleIntent having filled them; both database helpers are closed at the end.
 */
package com.draletro.mastercall;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.util.List;

public class Bservice extends IntentService
{
    /**
     * Only the first intent given to an instance is handled: the flag is cleared before the work
     * starts and is never set again, so later intents on the same instance do nothing.
     */
    public boolean blockn = true;
    Context context;
    DBHelper dbh;
    DBRecs recs;
    String no;
    String name = null;
    boolean blockAllCalls = false;
    boolean log = true;
    boolean note = false;
    boolean blockPrivateNumbers = false;
    /**
     * Set when a listed number matches in block-all mode, so the extra log entry for an unlisted
     * caller is skipped.
     */
    boolean write = false;
    SharedPreferences sp;
    public Bservice()
    {
        super("Bservice");
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onHandleIntent(Intent intent)
    {

        if (blockn)
        {

            blockn = false;
            Bundle b = intent.getExtras();

            context = getApplicationContext();
            sp = PreferenceManager.getDefaultSharedPreferences(context);
            blockAllCalls = sp.getBoolean("pref4", false);
            blockPrivateNumbers = sp.getBoolean("pref2", false);
            log = sp.getBoolean("pref8", true);
            note = sp.getBoolean("pref9", false);
            dbh = new DBHelper(context);
            recs = new DBRecs(context);

            no = b.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);


            final List<Binfo> allToDos = dbh.getAllbinfos();
            // With block-all off, an entry with a stored number must match the incoming string
            // exactly, and an entry without one is looked up by name in the contacts. Two entries
            // for the same number each end the call and each raise their own count.
            if (!blockAllCalls)
            for (Binfo todo : allToDos) {
                if (todo.phone_no != null) {
                    if (todo.phone_no.equals(no)) {

                        blockno();
                        todo.count++;
                        dbh.updatebinfo(todo.id, todo.count, todo.scount);

                        if (log) {
                            Binfo logEntry = new Binfo(null, todo.contact_name, todo.phone_no, "call", 0, null);
                            recs.createBinfo(logEntry);
                        }

                        pren();
                    }
                }else
                 {
                    try {
                        // get_Number returns null when no contact has that name; the equals call
                        // then throws, the catch below handles it and the entry is skipped. A
                        // matching contact's number must equal the incoming one exactly after its
                        // dashes are removed.
                        if (get_Number(todo.contact_name).equals(no)) {

                            blockno();
                            todo.count++;
                            dbh.updatebinfo(todo.id, todo.count, todo.scount);
                            if (log) {
                                Binfo logEntry = new Binfo(null, todo.contact_name, todo.phone_no, "call", 0, null);
                                recs.createBinfo(logEntry);
                            }
                            pren();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // In block-all mode the call is ended once up front; the loop only updates counters
            // and the log of listed callers, and an unlisted caller is logged once after it.
            if (blockAllCalls)
            {
                blockno();
                for (int j=0;j<allToDos.size();j++)
                {


                    if (allToDos.get(j).phone_no!= null) {

                        if (allToDos.get(j).phone_no.equals(no)) {

                            write = true;
                            allToDos.get(j).count++;
                            dbh.updatebinfo(allToDos.get(j).id, allToDos.get(j).count, allToDos.get(j).scount);
                            if (log) {
                                Binfo logEntry = new Binfo(null, allToDos.get(j).contact_name, allToDos.get(j).phone_no, "call", 0, null);
                                recs.createBinfo(logEntry);
                            }

                        }
                    }

                }
                if (!write && log) {
                    // An unlisted caller is logged under its contact name from getCN, or under the
                    // raw number when no contact matches.
                    Binfo logEntry = new Binfo(null, getCN(no), no, "call", 0, null);
                    recs.createBinfo(logEntry);
                }
                pren();
            }
            // Keeps only letters and decimal digits, e.g. "+1 (555) 010-0000" becomes
            // "15550100000" and "-1" becomes "1", whose length of 1 counts as private below.
            no=clean1(no);
            pstd("FORMATED NUMBER  "+no);
            // This check also runs after the block-all branch, so a short number in block-all mode
            // goes through blockno and the log a second time.
            if (no.length() <= 2 && blockPrivateNumbers)
            {
                blockno();
                if (log)
                {
                    // Private calls are logged with the "priv" string as both name and number.
                    Binfo logEntry = new Binfo(null, getResources().getString(R.string.priv), getResources().getString(R.string.priv), "call", 0, null);
                    recs.createBinfo(logEntry);
                }

                pren();
            }

            recs.closeDB();
            dbh.closeDB();
            // Stops the service after the single handled intent.
            stopSelf();

        }
    }

    /**
     * Silences the ringer before ending the call through getITelephony, reached
     * by reflection. Writing the system setting needs the WRITE_SETTINGS permission.
     */
    private void blockno() {

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The current ringer mode is saved and restored in the finally block, so the phone ends up
        // in its earlier mode even when ending the call fails.
        int ringerMode = audioManager.getRingerMode();
        audioManager.setSpeakerphoneOn(false);
        // Silencing first keeps the phone from ringing while the call is being ended.
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        String VIBRATE_IN_SILENT_SETTING_NAME = "vibrate_in_silent";
        Settings.System.putInt (getContentResolver(), VIBRATE_IN_SILENT_SETTING_NAME, 1);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {

            // getITelephony is a hidden method of the TelephonyManager class, so it is found by
            // reflection and opened with setAccessible; the ITelephony object it returns provides
            // endCall.
            Class<?> c = Class.forName (telephony.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            ITelephony telephonyService = (ITelephony) m.invoke(telephony);
            try {
                telephonyService.endCall();
                // The speakerphone is turned on only when endCall returns normally; the earlier
                // ringer mode is restored in every case, below.
                audioManager.setSpeakerphoneOn(true);
            } catch (Exception e) {
                // failures while ending the call are ignored
            }

        }catch (ClassNotFoundException cnfException) {
            cnfException.printStackTrace();
        }  catch (NoSuchMethodException noMethodException) {
            noMethodException.printStackTrace();
        } catch (IllegalAccessException accessException) {
            accessException.printStackTrace();
        } catch (IllegalArgumentException argException) {
            argException.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            audioManager.setRingerMode(ringerMode);
        }
    }

    public static void pstd(String s) {
        // Writes to standard output with a prefix that marks lines from this service.
        System.out.println ("BSERVICE :  "+s);
    }

    public void onDestroy()
    {
        super.onDestroy();
        // Keeps the guard cleared when the instance is torn down.
        blockn = false;
    }

    /**
     * Posts one notification with the fixed id 7, so each new one replaces the previous; head
     * becomes the text and tail the title, and tapping it opens RLog.
     */
    public void notify(String head, String tail) {
        NotificationManager mNotifyMgr =
               (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.note)
                        .setContentTitle(tail)
                        .setAutoCancel(true)
                        .setContentText(head);
// Creates an Intent for the Activity

        Intent resultIntent = new Intent(this,RLog.class);

        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        this,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        mBuilder.setContentIntent(resultPendingIntent);
// mId allows you to update the notification later on.
        mNotifyMgr.notify(7, mBuilder.build());
    }

    public String fetchContactIdFromPhoneNumber(String phoneNumber) {

        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));

        Cursor cursor = getContentResolver().query(uri,
                new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME,
                        ContactsContract.PhoneLookup._ID }, null, null, null);
        // Returns the _ID of the last matching row, or an empty string when the number matches no
        // contact.
        String contactId = "";
        if (cursor.moveToFirst()) {

            do {
                contactId = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.PhoneLookup._ID));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return contactId;
    }
    /**
     * Returns the display name of the first contact matching the number, or the number itself when
     * there is none or the query yields no cursor; it uses the context field, so it works only
     * after onHandleIntent set it.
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

    public String clean1(String c1)
    {
        try
        {
            // Removes every character that is not a letter or decimal digit; spaces are already
            // gone, so trim changes nothing further.
            c1 = c1.replaceAll("[^\\p{L}\\p{Nd}]", "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return c1.trim();
    }
    void pren()
    {
        if (note)
        {
            // The text always starts with " 1 "; it is a fixed string, not the number of blocked
            // calls.
            notify(" 1 " + context.getResources().getString(R.string.callb), context.getResources().getString(R.string.app_name));
        }
    }

    /**
     * Scans every phone row in the contacts and returns the first number whose display name equals
     * the given name ignoring case, with dashes removed; a contact with several numbers yields
     * only the one in its first row. Returns null when no name matches.
     */
    public String get_Number(String name)
    {

        String number="";

        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER


        };

// Run query
        Cursor people =  context.getContentResolver().query(uri, projection, null, null, null);
        int indexName = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        int indexNumber = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        String PhoneNumber;
        String Name;

        // looping through all rows until the name matches
        if (people.moveToFirst())
        do {
            Name = people.getString(indexName);
            PhoneNumber = people.getString(indexNumber);

            if(Name != null && Name.equalsIgnoreCase(name))
            {
                people.close();
                PhoneNumber = PhoneNumber.replace("-", "");
                return PhoneNumber;

            }
        } while (people.moveToNext());
        if(!number.equalsIgnoreCase(""))
        {
            number = number.replace("-", "");
            return number;

        }
        else{
            // no contact found
            people.close();
            return null;

        }



    }
}
