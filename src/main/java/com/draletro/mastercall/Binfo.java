/*
 * Holds one number entry: id, contact name, phone number, a call count (count), a second counter
 * (scount), a last-called text (lct), a free text (misc1) and a URI. The three-argument
 * constructor leaves uri, misc1 and both counters at their defaults, and the six-argument one
 * leaves id and count at zero. Bservice and CMReceiver read and change the fields directly as well
 * as through the accessors, so any check placed in a setter is bypassed there.
 */
package com.draletro.mastercall;

import android.net.Uri;

public class Binfo {
	int id;
	String contact_name;
	int count;
	String lct;
	String phone_no;
	String misc1;
	int scount =0;
	Uri uri;
	
	
	
	
	public Binfo(){
		
	}
	
	public Binfo(Uri uri, String contact_name, String phone_no, String misc1, int scount, String lct )
	{
		this.uri=uri;
		this.contact_name=contact_name;
		this.phone_no=phone_no;
		this.misc1=misc1;
		this.scount=scount;
		this.lct=lct;
		
	}
	
	 public Binfo(String contact, String phone_no, String lct){
		this.contact_name = contact;
		this.phone_no = phone_no;
		this.lct = lct;
	}
	
	public void setId(int id) {
		this.id= id;
	}
	public void setContactName(String contact) {
		this.contact_name=contact;
	}

	public void setCount(int count) {
		this.count=count;
	}
	
	/**
	 * Widens the int id to long; setId still takes an int.
	 */
	public long getId(){
		return this.id;
	}
	
	public String getContactName(){
		return this.contact_name;
	}
	public int getCount(){
		return this.count;
	}
	public String getLct() {
		return lct;
	}

	public void setLct(String lct) {
		this.lct = lct;
	}

	public String getPhone_no() {
		return phone_no;
	}

	public void setPhone_no(String phone_no) {
		this.phone_no = phone_no;
	}

	public String getMisc1() {
		return misc1;
	}

	public void setMisc1(String misc1) {
		this.misc1 = misc1;
	}

	public int getScount() {
		return scount;
	}

	public void setScount(int scount) {
		this.scount = scount;
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}
	
	
}
