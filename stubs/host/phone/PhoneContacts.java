/*
 * Keeps all data in an in-memory SQLite database made anew by each onCreate and checks no
 * permission, unlike Android's contacts and call log providers, which store on disk and require
 * the contacts and call log permissions.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.PhoneNumberUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The phone's contacts and call log (stands in for Android's Contacts and CallLog providers, which
 * Robolectric lacks): a small SQLite store behind the authorities com.android.contacts and
 * call_log, serving the URIs that the app and its tests call. A contact's display name is its
 * structured name's display name, else its given and family names, else its first number.
 */
public class PhoneContacts extends ContentProvider {

	private static final int CONTACTS = 1, CONTACT = 2, CONTACT_PHOTO = 3, LOOKUP = 4, RAW_CONTACTS = 5,
			DATA = 6, PHONES = 7, CALLS = 8;
	private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URIS.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		URIS.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
		URIS.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
		URIS.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", LOOKUP);
		URIS.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
		URIS.addURI(ContactsContract.AUTHORITY, "data", DATA);
		URIS.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		URIS.addURI(CallLog.AUTHORITY, "calls", CALLS);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT,"
				+ " send_to_voicemail INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER,"
				+ " account_type TEXT, account_name TEXT)");
		// data4 holds a phone number with its separators stripped, for look-ups
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, contact_id INTEGER,"
				+ " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data15 BLOB)");
		db.execSQL("CREATE VIEW phones AS SELECT data._id AS _id, contact_id, data1, data2, data4, display_name"
				+ " FROM data JOIN contacts ON contacts._id = contact_id WHERE mimetype = '"
				+ Phone.CONTENT_ITEM_TYPE + "'");
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER,"
				+ " type INTEGER, name TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (URIS.match(uri)) {
		case CONTACTS:
			return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
		case CONTACT:
			// Ignores selection and its arguments, which Android's provider applies on top of the
			// id.
			return db.query("contacts", projection, "_id = ?", new String[] { uri.getLastPathSegment() }, null,
					null, sortOrder);
		case LOOKUP:
			// Matches only numbers that are equal once separators are stripped, unlike Android's
			// look-up, which compares numbers loosely, so +1 555 0100 and 555 0100 differ here.
			String number = PhoneNumberUtils.stripSeparators(uri.getLastPathSegment());
			return db.query(true, "(SELECT contact_id AS _id, display_name, data1 AS number FROM phones"
					+ " WHERE data4 = ?)", projection, null, new String[] { number }, null, null, sortOrder, null);
		case PHONES:
			return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
		case DATA:
			return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
		case CALLS:
			return db.query("calls", projection, selection, selectionArgs, null, null, sortOrder);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (URIS.match(uri)) {
		case RAW_CONTACTS:
			values = new ContentValues(values);
			values.put(ContactsContract.RawContacts.CONTACT_ID, db.insert("contacts", "display_name", null));
			return ContentUris.withAppendedId(uri, db.insert("raw_contacts", null, values));
		case DATA:
			values = new ContentValues(values);
			String contact = contactOf(values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
			values.put("contact_id", contact);
			if (Phone.CONTENT_ITEM_TYPE.equals(values.getAsString(ContactsContract.Data.MIMETYPE))) {
				values.put("data4", PhoneNumberUtils.stripSeparators(values.getAsString(Phone.NUMBER)));
			}
			long id = db.insert("data", null, values);
			db.execSQL("UPDATE contacts SET display_name = COALESCE("
					+ "(SELECT COALESCE(NULLIF(TRIM(data1), ''), NULLIF(TRIM(COALESCE(data2, '') || ' ' ||"
					+ " COALESCE(data3, '')), '')) FROM data WHERE contact_id = contacts._id AND mimetype = ?),"
					+ " (SELECT data1 FROM data WHERE contact_id = contacts._id AND mimetype = ? ORDER BY _id"
					+ " LIMIT 1)) WHERE _id = ?",
					new Object[] { StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE, contact });
			return ContentUris.withAppendedId(uri, id);
		case CALLS:
			return ContentUris.withAppendedId(uri, db.insert("calls", null, values));
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private String contactOf(Long rawContactId) {
		try (Cursor c = db.rawQuery("SELECT contact_id FROM raw_contacts WHERE _id = ?",
				new String[] { String.valueOf(rawContactId) })) {
			if (!c.moveToFirst()) {
				throw new IllegalArgumentException("No raw contact " + rawContactId);
			}
			return c.getString(0);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (URIS.match(uri) != CONTACTS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return db.update("contacts", values, selection, selectionArgs);
	}

	/** Deleting raw contacts deletes their data, and a contact left with none goes too. */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (URIS.match(uri) != RAW_CONTACTS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		String where = selection == null ? "1" : selection;
		// Rows go at once, while Android, for a caller that is not a sync adapter, only marks raw
		// contacts deleted.
		db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE " + where + ")", selectionArgs);
		int deleted = db.delete("raw_contacts", selection, selectionArgs);
		db.delete("contacts", "_id NOT IN (SELECT contact_id FROM raw_contacts)", null);
		return deleted;
	}

	/** A contact's photo, as a stream of the bytes it was given. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		if (URIS.match(uri) != CONTACT_PHOTO) {
			throw new FileNotFoundException(uri.toString());
		}
		byte[] photo;
		try (Cursor c = db.rawQuery("SELECT data15 FROM data WHERE contact_id = ? AND mimetype = ?"
				+ " AND data15 IS NOT NULL", new String[] { uri.getPathSegments().get(1), Photo.CONTENT_ITEM_TYPE })) {
			if (!c.moveToFirst()) {
				throw new FileNotFoundException("No photo for " + uri);
			}
			photo = c.getBlob(0);
		}
		try {
			File file = File.createTempFile("photo", ".img", getContext().getCacheDir());
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(photo);
			}
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		} catch (IOException e) {
			throw new FileNotFoundException(e.toString());
		}
	}

	@Override
	public String getType(Uri uri) {
		// Null for every URI, unlike Android's providers, which return each URI's MIME type.
		return null;
	}
}
