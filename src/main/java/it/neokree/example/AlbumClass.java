/*
 * Plain data holder for one album entry: ids, text, cover photo and its size, counts, link, feed
 * type and like state.
 */
package it.neokree.example;

public class AlbumClass {
	public String id;
	public String name;
	public String description;
	public String photo;

	public String likesCount;
	public String commentsCount;
	public int count;

	public String link;
	public int photoWidth;
	public int photoHeight;

	public String feedType;

	public String type;

	public boolean hasLiked;
}
