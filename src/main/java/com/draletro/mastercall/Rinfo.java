package com.draletro.mastercall;

import android.graphics.drawable.Drawable;

/**
 * One contact row. lct is public and the other fields are package-visible, so callers can bypass
 * the setters.
 */
public class Rinfo {

	Drawable photo;
	String con_name;
	String con_no;
	boolean selected;
	int count = 0;
	int scount = 0;
	public String lct;
	/**
	 * Arguments come in the order count, scount, lct, selected, which differs from the field
	 * order.
	 */
	public Rinfo(Drawable photo, String con, String con_no, int count, int scount, String lct, boolean selected) {
		this.photo = photo;
		con_name = con;
		this.con_no = con_no;
		this.count = count;
		this.lct = lct;
		this.scount = scount;
		this.selected = selected;
	}
	
	public int getScount(){
		return scount;
	}
	
	
	public void setScount(int scount){
		this.scount = scount;
	}
	
	public String getCon(){
		return con_name;
	}
	
	public void setCon(String con_name){
		this.con_name = con_name;
	}
	
	
	public String getLct(){
		return lct;
	}
	
	public void setLct(String lct){
		this.lct = lct;
	}
	
	public int getCount(){
		return count;
	}
	
	public void setCount(int count){
		this.count = count;
	}
	
	
	public Drawable getPhoto(){
		return photo;
	}
	
	public void setPhoto(Drawable photo){
		this.photo = photo;
	}
	
	public boolean isSelected() {
	        return selected;
	 }
	 
	 public void setSelected(boolean selected) {
	        this.selected = selected;
	 }
	
}
