package com.selrilin.api.domain;

import com.selrilin.contentbuckets.ContentType;
import com.selrilin.util.CollectionUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A stop list entry: a term together with the content types it matches
 * or the content type it stipulates.
 */
public class StopListEntry {
	// Sanity check widths
	public static final int MAX_TERM_LENGTH = 64;
	public static final int MAX_URL_LENGTH = 256;
	public static final int MAX_TITLE_LENGTH = 64;
	public static final int MAX_DESCRIPTION_LENGTH = 256;
	/**
	 * This set is unmodifiable. The constructor checks stipulated types against it, and
	 * getContentTypeNames() compares against it with set equality to print "all".
	 */
	public static final Set<ContentType> ALL_CONTENT_TYPES;
	static final Set<ContentType> ALL_ARTICLE_CONTENT_TYPES;
    private final String _term;

	static {
		ALL_CONTENT_TYPES = Collections.unmodifiableSet(CollectionUtil.asSet(new ContentType[]{ContentType.CONTENT_ADAM, ContentType.CONTENT_GALE, ContentType.CONTENT_YODO, ContentType.HEALTH_MAP, ContentType.TERM}));

		// ALL_ARTICLE_CONTENT_TYPES must be assigned after ALL_CONTENT_TYPES, because
		// getAllArticleContentTypes() iterates it. Swapping the two assignments would hit a null
		// set during class initialization.
		ALL_ARTICLE_CONTENT_TYPES = getAllArticleContentTypes();
	}

	/**
	 * Keeps only the members of ALL_CONTENT_TYPES whose isArticle() is true. TERM and HEALTH_MAP
	 * count only if ContentType marks them as articles.
	 */
	private static Set<ContentType> getAllArticleContentTypes() {
		final Set<ContentType> articleContentTypes = new HashSet<ContentType>();
		for (final ContentType contentType : ALL_CONTENT_TYPES) {
			if (contentType.isArticle()) {
				articleContentTypes.add(contentType);
			}
		}
		return articleContentTypes;
	}

	// Lookup data
	private final Set<ContentType> _contentTypes = new HashSet<ContentType>();

	// How do we behave
	private ContentType _stipulatedContentType = null;

	// What we do when we get a hit
	//
	// Which of these fields are set depends on the stipulated content
	// type:
	//
	// No stipulated content type or TERM: url, title and description
	// are all null
	// HEALTH_MAP: url and title are set, description is null
	// An article content type: url, title and description are all set

	private final String _url;
	private final String _title;
	private final String _description;
	/**
	 * These default to "" and are set only through setPartnerId() or the six-String constructor.
	 * Neither takes part in equals() or hashCode().
	 */
	private String _stipulated_content_type_id = "";
	private String _partnerId = "";
	public void setPartnerId(String partnerId) {
		_partnerId = partnerId;
	}
	
	/**
	 * Returns -1 when the partner id is null or not an integer. For example, "42" gives 42, while
	 * "abc" and null both give -1. A stored "-1" is indistinguishable from these cases.
	 */
	public int getPartnerId() {
		try {
			int result = -1;
			if(_partnerId != null) {
				result = Integer.parseInt(_partnerId);
			}
			return result;
		} catch(Exception ignoreIt) {
			return -1;
		}
	}
	
	public String getStipulatedContentId() {
		return _stipulated_content_type_id;
	}
	/**
	 * Constructor
	 *
	 * term, contentTypes, stipulatedContentType, url, title, and
	 * description determine the behavior and content of the object as
	 * follows:
	 *
	 * term must be non-null and no longer than MAX_TERM_LENGTH
	 *
	 * A non-empty contentTypes and a non-null stipulatedContentType
	 * cannot both be given
	 *
	 * If stipulatedContentType is non-null, then it must be among
	 * ALL_CONTENT_TYPES
	 *
	 * The combination must be one of: stipulatedContentType, url, title
	 * and description all null; stipulatedContentType TERM with url,
	 * title and description null; stipulatedContentType HEALTH_MAP with
	 * url and title non-null and description null; or an article
	 * stipulatedContentType with url, title and description non-null.
	 *
	 * url, title and description are limited to MAX_URL_LENGTH,
	 * MAX_TITLE_LENGTH and MAX_DESCRIPTION_LENGTH characters
	 *
	 * @param term
	 * @param contentTypes
	 * @param stipulatedContentType may be null
	 * @param url may be null
	 * @param title may be null
	 * @param description may be null
	 */
	public StopListEntry(final String term,
						 final Set<ContentType> contentTypes,
						 final ContentType stipulatedContentType,
						 final String url,
						 final String title,
						 final String description) {
		if (term == null) {
			throw new IllegalArgumentException("term cannot be null");
		}
		if (term.length() > MAX_TERM_LENGTH) {
			throw new IllegalArgumentException("term can be no more than " + MAX_TERM_LENGTH + " characters");
		}
		// A null contentTypes counts as empty. An empty set together with a stipulated type is
		// accepted.
		if (contentTypes != null &&
			!contentTypes.isEmpty() &&
			stipulatedContentType != null) {
			throw new IllegalArgumentException("contentTypes and stipulatedContentType cannot both be specified");
		}

		if (stipulatedContentType != null &&
			!ALL_CONTENT_TYPES.contains(stipulatedContentType)) {
			throw new IllegalArgumentException("stipulatedContentType is " + stipulatedContentType +
											   ", " + "which is not allowed in " +
											   "the stop list");
		}
		// 1 of 4 cases
		if ((stipulatedContentType == null && url == null && title == null && description == null) ||
			(stipulatedContentType != null &&
			 ((stipulatedContentType.equals(ContentType.TERM) && url == null && title == null && description == null) ||
			  (stipulatedContentType.equals(ContentType.HEALTH_MAP) && url != null && title != null && description == null) ||
			  (stipulatedContentType.isArticle() && url != null && title != null && description != null)))) {			
			// Lengths are checked only after the combination has passed. An entry with both a bad
			// combination and an over-long field reports the combination error.
			if (url != null && url.length() > MAX_URL_LENGTH) {
				throw new IllegalArgumentException("url can be no more than " + MAX_URL_LENGTH + " characters");
			}
			if (title != null && title.length() > MAX_TITLE_LENGTH) {
				throw new IllegalArgumentException("title can be no more than " + MAX_TITLE_LENGTH + " characters");
			}
			if (description != null &&
				description.length() > MAX_DESCRIPTION_LENGTH) {
				throw new IllegalArgumentException("description can be no more than " + MAX_DESCRIPTION_LENGTH +
												   " characters");
			}

			_term = term;
			// Copies the entries into this object's own set, so later changes to the caller's set
			// have no effect here.
			if (contentTypes != null) {
				_contentTypes.addAll(contentTypes);
			}
			_stipulatedContentType = stipulatedContentType;
			_url = url;
			_title = title;
			_description = description;
		} else {
			throw new IllegalArgumentException("Either 1) stipulatedContentType, url, title and description must " +
											   "all be null, 2) stipulatedContentType must be " + ContentType.TERM +
											   " and url, title and description must be null, " +
											   "3) stipulatedContentType must be " + ContentType.HEALTH_MAP +
											   ", url and title non-null and description null, or " +
											   "4) stipulatedContentType must be an article and " +
											   "url, title and description must be non-null");
		}
	}
	
	/**
	 * Performs none of the checks of the other constructor. The content types stay empty, the
	 * stipulated ContentType stays null, and the stipulated type is kept only as the string id.
	 */
	public StopListEntry(final String partnerId,
						 final String term,						 
						 final String url,
						 final String title,
						 final String description,
						 final String stipulated_content_type_id) {
		_partnerId = partnerId;
		_term = term;						
		_url = url;
		_title = title;
		_description = description;						
		_stipulated_content_type_id = stipulated_content_type_id;
	}
	
	public String getTerm() {
		return _term;
	}

	/**
	 * @return non-null Set that contains the content types that this
	 * stop-list entry matches, or the empty set. Callers should treat
	 * the return value as read-only.
	 */
	public Set<ContentType> getContentTypes() {
		// Returns the internal set itself. A change made through it also changes equals(),
		// hashCode() and getContentTypeNames().
		return _contentTypes;
	}
	
	/**
	 * @return a non-null String that contains a human-readable
	 * comma-delimited list of content types that this stop-list entry
	 * matches. All content types are represented by the String "all",
	 * no content types by "none"
	 */
	public String getContentTypeNames() {
		// "none" is tested before "all", and "all" before the article grouping. A set equal to
		// ALL_CONTENT_TYPES therefore prints "all", never "content, ...".
		if (_contentTypes.isEmpty()) {
			return "none";
		} else if (_contentTypes.equals(ALL_CONTENT_TYPES)) {
			return "all";
		} else {
			final StringBuilder contentTypeNames = new StringBuilder();
			// Works on a copy so that removing the article types does not alter _contentTypes.
			Set<ContentType> remainingContentTypes = new HashSet<ContentType>();
			remainingContentTypes.addAll(_contentTypes);

			// If we have all article content types, list them as the word "content"
			if (CollectionUtil.isSubsetOf(ALL_ARTICLE_CONTENT_TYPES, remainingContentTypes)) {
				contentTypeNames.append("content");
				// The article types are taken out so the loop below does not list them again by
				// name. For example, all article types plus HEALTH_MAP prints "content, " followed
				// by HEALTH_MAP's name.
				remainingContentTypes = CollectionUtil.minus(remainingContentTypes, ALL_ARTICLE_CONTENT_TYPES);
				if (!remainingContentTypes.isEmpty()) {
					contentTypeNames.append(", ");
				}
			} 

			// Anything still left... List it explicitly
			int contentTypeIndex = 0;
			// Order follows HashSet iteration, so the names can appear in any order.
			for (final ContentType contentType : remainingContentTypes) {
				contentTypeNames.append(contentType.getName());
				// Adds a separator after every name but the last. Three remaining types give two
				// ", " separators and no trailing one.
				if (contentTypeIndex < remainingContentTypes.size() - 1) {
					contentTypeNames.append(", ");
				}
				contentTypeIndex++;
			}
			return contentTypeNames.toString();
		}
	}
	
	/**
	 * @return null if there is no stipulated content type, otherwise
	 * one of ALL_CONTENT_TYPES
	 */
	public ContentType getStipulatedContentType() {
		return _stipulatedContentType;
	}

	/**
	 * @return the URL that this stop list entry points to when hit
	 */
	public String getUrl() {
		return _url;
	}
	
	/**
	 * @return the title that this stop list entry displays when hit
	 */
	public String getTitle() {
		return _title;
	}

	/**
	 * @return the description that this stop list entry displays when
	 * hit
	 */
	public String getDescription() {
		return _description;
	}

	/**
	 * Return true iff the argument is non-null and is an instance
	 * of {@link StopListEntry} with the same field contents as this
	 * StopListEntry object.
	 *
	 * @param other
	 * @return true iff the argument is a StopListEntry with fields
	 * identical to this object
	 */
	@Override
	public boolean equals(final Object other) {
		// The basics
		if (this == other) {
			return true;
		}
		if (other == null || getClass() != other.getClass()) {
			return false;
		}

		final StopListEntry otherEntry = (StopListEntry) other;
		// getClass() is compared above, so a subclass instance is never equal to a StopListEntry.
		return (_term.equals(otherEntry._term) &&
				_contentTypes.equals(otherEntry._contentTypes) &&
				(_stipulatedContentType == null ?
				 otherEntry._stipulatedContentType == null :
				 _stipulatedContentType.equals(otherEntry._stipulatedContentType)) &&
				(_url == null ?
				 otherEntry._url == null :
				 _url.equals(otherEntry._url)) &&
				(_title == null ?
				 otherEntry._title == null :
				 _title.equals(otherEntry._title)) &&
				(_description == null ?
				 otherEntry._description == null :
				 _description.equals(otherEntry._description)));
	}

	/**
	 * @return a hash code based on the field contents
	 */
	@Override
	public int hashCode() {
		// Covers the same fields as equals(), with nulls hashing to 0, so equal entries always get
		// equal hash codes.
		int hashCode = _term.hashCode();
		hashCode = (29 * hashCode) + _contentTypes.hashCode();
		hashCode = (29 * hashCode) + (_stipulatedContentType == null ? 0 : _stipulatedContentType.hashCode());
		hashCode = (29 * hashCode) + (_url == null ? 0 : _url.hashCode());
		hashCode = (29 * hashCode) + (_title == null ? 0 : _title.hashCode());
		hashCode = (29 * hashCode) + (_description == null ? 0 : _description.hashCode());
		return hashCode;
	}
}
