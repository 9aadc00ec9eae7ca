package com.selrilin.contentbuckets;

/**
 * The kinds of content a partner can be authorized for. The id is the one stored in
 * partner_content_auth.content_type_id.
 */
public enum ContentType
{
	CONTENT_ADAM(1, "adam", true),
	CONTENT_GALE(2, "gale", true),
	CONTENT_YODO(3, "yodo", true),
	HEALTH_MAP(4, "healthmap", false),
	TERM(5, "term", false);

	private final int _id;
	private final String _name;
	private final boolean _article;

	private ContentType(int id, String name, boolean article)
	{
		_id = id;
		_name = name;
		_article = article;
	}

	public String getName()
	{
		return _name;
	}

	public boolean isArticle()
	{
		return _article;
	}

	/**
	 * @throws IllegalArgumentException for an id that no content type has
	 */
	public static ContentType fromId(int id)
	{
		for (ContentType contentType : values())
		{
			if (contentType._id == id)
			{
				return contentType;
			}
		}
		throw new IllegalArgumentException("Unknown content type id " + id);
	}
}
