/*
 * Plain holder for one branch: name, area, address, contact persons, state, poi, and contact
 * handles for phone, email and messaging services.
 */
package it.neokree.example;

public class BranchClass {
	
	public String id;
	public String branch_name;
	public String area;
	public String address;
	public String contact_persons;
	public String phone;
	public String email;
	public String whatsapp;
	public String sms;
	public String hangout;
	public String facebook_chat;
	public String skype;
	
	public String twitter;
	public String wechat;
	
	public String state;
	public String poi;
}
