/*
 * Plain data holder with public fields describing one photo item, with no behaviour of its own.
 */
package it.neokree.example;

public class PhotoClass {

    public String id;
    public String link;
    public String message;
    public String type;
    public String timePosted;
    public String feedType;
    public String photo;
    public int photoWidth;
    public int photoHeight;
    public String likesCount;
    public String commentsCount;
    public boolean hasLiked;
    public boolean havePhoto;
}
