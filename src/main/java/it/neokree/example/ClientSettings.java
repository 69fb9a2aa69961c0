/*
 * Holds the Instagram and Facebook app credentials as five public String fields.
 */
package it.neokree.example;

public class ClientSettings {
	public String instagram_app_id;
	public String instagram_app_secret;
	public String facebook_app_id;
	public String facebook_app_secret;
	public String facebook_app_token;
}
