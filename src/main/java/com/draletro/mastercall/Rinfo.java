package com.draletro.mastercall;

import android.graphics.drawable.Drawable;

/**
 * One contact row. ltc is public and the other fields are package-visible, so callers can bypass
 * the setters.
 */
public class Rinfo {

	Drawable photo;
	String con_name;
	String con_no;
	boolean selected;
	int count = 0;
	int status = 0;
	public String ltc;
	/**
	 * Arguments come in the order count, status, ltc, selected, which differs from the field
	 * order.
	 */
	public Rinfo(Drawable photo, String con, String con_no, int count, int status, String ltc, boolean selected) {
		this.photo = photo;
		con_name = con;
		this.con_no = con_no;
		this.count = count;
		this.ltc = ltc;
		this.status = status;
		this.selected = selected;
	}
	
	public int getS(){
		return status;
	}
	
	
	public void setS(int status){
		this.status = status;
	}
	
	public String getCon(){
		return con_name;
	}
	
	public void setCon(String con_name){
		this.con_name = con_name;
	}
	
	
	public String getLtc(){
		return ltc;
	}
	
	public void setLtc(String ltc){
		this.ltc = ltc;
	}
	
	public int getC(){
		return count;
	}
	
	public void setC(int count){
		this.count = count;
	}
	
	
	public Drawable getQcb(){
		return photo;
	}
	
	public void setQcb(Drawable icon){
		photo = icon;
	}
	
	public boolean isSelected() {
	        return selected;
	 }
	 
	 public void setSelected(boolean selected) {
	        this.selected = selected;
	 }
	
}
