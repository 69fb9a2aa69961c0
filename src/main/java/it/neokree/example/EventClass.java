/*
 * Holds one event's details as public fields that other code sets and reads directly. Times and
 * counts are strings, and the photo size is stored as ints.
 */
package it.neokree.example;

public class EventClass {

	public String id;
	public String name;
	public String description;
	public String start_time;
	public String end_time;
	public String cover;
	public String attending_count;
	public String type;
	public String placeName;
	public String placeCity;
	public String placeLat;
	public String placeLon;
	public String ticket_uri;
	public boolean is_date_only;
	public String feedType;
	public int photoHeight;
	public int photoWidth;

}
