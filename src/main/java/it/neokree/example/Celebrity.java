/*
 * Plain holder for one celebrity record: ids, profile text, account details, image references,
 * social account ids, and flags saying whether YouTube, Facebook and Instagram are available.
 */
package it.neokree.example;

public class Celebrity {
	public String celebrity_database_id;
	public String name;
	public String description;
	public String category;
	public String username;
	public String email;
	public String status;
	public String unique_app_identifier;
	public String splash_screen_image;
	public String menu_header_image;
	public String cover_photo;
	public String facebook_id;
	public String instagram_id;
	public String ethnicity;
	public boolean hasYoutube;
	public boolean hasFacebook;
	public boolean hasInstagram;
}
