/*
 * Data holder for one comment: its author, message, time, likes, feed type and an optional
 * attachment with its size.
 */
package it.neokree.example;

public class CommentClass
{
	public String id;

	public String fromPicture;

	public String fromName;

	public String message;

	public String created_time;

	public String likes_count;

	public int attachmentWidth;

	public int attachmentHeight;

	public boolean hasAttachment;

	public String commentAttachmentUrl;

	public String feedType;

	public CommentClass()
	{

	}

	/**
	 * Sets only id and message; every other field keeps its default of null, zero or false.
	 */
	public CommentClass(String id, String message)
	{
		this.id = id;
		this.message = message;
	}

}
