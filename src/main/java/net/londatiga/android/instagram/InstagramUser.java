/*
 * Plain holder of an Instagram user's identity, picture and access token.
 */
package net.londatiga.android.instagram;

/**
 * Instagram user class
 */
public class InstagramUser {
	public String id;
	public String username;
	public String fullName;
	public String profilPicture;
	public String accessToken;
}
