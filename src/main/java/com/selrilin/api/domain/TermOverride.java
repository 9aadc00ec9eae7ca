/*
 * Holds an immutable override that ties a term or an imuId to a rank, a stipulated type and a
 * content id, all checked once at construction. Both public constructors call the private one,
 * which runs every check, so no instance can skip them.
 */
package com.selrilin.api.domain;

public class TermOverride {
	private final int uuid;
	/**
	 * Marks that no imuId was given, in which case the entry needs a non-empty term.
	 */
	public final static int BLANK_IMUID = 0;
	private final String term;
	private final int imuId;
	private final int rank;
	private final String stipType;
	private final String contentId;
	private TermOverride(final int uuid, final String term, final int imuId, final int rank, final String stipType, final String contentId) {
		if(rank < 0) {
			throw new IllegalArgumentException("rank must be >= 0");
		}
		if(stipType == null) {
			throw new IllegalArgumentException("stipulatedType may not be null");
		}
		if(stipType.equals("")) {
			throw new IllegalArgumentException("stipulatedType may not be the empty string");
		}
		if(contentId == null) {
			throw new IllegalArgumentException("contentId may not be null");
		}
		if(contentId.equals("")) {
			throw new IllegalArgumentException("contentId may not be the empty string");
		}
		// For example, imuId 0 with term "" fails here, while imuId 0 with term "x" or imuId 7
		// with term "" passes.
		if( (imuId == BLANK_IMUID) && ((term == null) || (term.equals("")) ) ) {
			throw new IllegalArgumentException("must specify either imuId or term");
		}
		this.uuid = uuid;
		this.term = term;
		this.imuId = imuId;
		this.rank = rank;
		this.stipType = stipType;
		this.contentId = contentId;
	}
	
	public TermOverride(final int uuid, final String term, final int rank, final String stipType, final String contentId) {
		this(uuid, term, BLANK_IMUID, rank, stipType, contentId);
	}
	
	/**
	 * imuId must be != BLANK_IMUID
	 */
	public TermOverride(final int uuid, final int imuId , final int rank, final String stipType, final String contentId) {
		// With an empty term, imuId is the only identifier, so passing BLANK_IMUID here fails the
		// check above.
		this(uuid, "", imuId, rank, stipType, contentId);
	}
	
	public int getUuId() {
		return uuid;
	}

	public String getTerm() {
		return term;
	}

	public int getImuId() {
		return imuId;
	}

	public int getRank() {
		return rank;
	}

	public String getStipulatedType() {
		return stipType;
	}

	public String getContentId() {
		return contentId;
	}
}
