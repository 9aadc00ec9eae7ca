package com.selrilin.searcher;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * equals and hashCode compare every field by reflection. Specs with the same name, flag and names
 * in the same order are equal.
 */
public class PartnerContentSpec {

	private final String _partnerName;
	/**
	 * Filled by copying the constructor arguments, so later changes to the caller's list or array
	 * do not reach it.
	 */
	private final List<String> _partnerContentNames = new ArrayList<String>();
	private boolean _distinctIndex = false;
	
	/**
	 * Partner spec
	 * @param partnerName - Partner name
	 * @param partnerContentNames- Partner content names
	 */
	public PartnerContentSpec(String partnerName, List<String> partnerContentNames) {
		this(partnerName, false, partnerContentNames);
		
	}

	/**
	 * Partner spec 
	 * @param partnerName - Partner name
	 * @param partnerContentNames- Partner contnet names
	 */
	public PartnerContentSpec(String partnerName, String... partnerContentNames) {
		this(partnerName, false, partnerContentNames);
	}

	/**
	 * Partner spec
	 * @param partnerName - Partner name
	 */
	public PartnerContentSpec(String partnerName, boolean distinctIndex, List<String> partnerContentNames) {
		_partnerName = partnerName;
		// A null list throws NullPointerException. Order and duplicates are kept.
		_partnerContentNames.addAll(partnerContentNames);
		_distinctIndex = distinctIndex;
	}

	/**
	 * Partner spec
	 * @param partnerName - Partner name
	 * @param distinctIndex
	 * @param partnerContentNames
	 */
	public PartnerContentSpec(String partnerName, boolean distinctIndex, String... partnerContentNames) {
		_partnerName = partnerName;
		for (String name : partnerContentNames) {
			_partnerContentNames.add(name);
		}
		_distinctIndex = distinctIndex;
	}

	/**
	 * Partner name
	 * @return partner name
	 */
	public String getPartnerName() {
		return _partnerName;
	}
	
	/**
	 * Partner's content names
	 * @return partner's content names
	 */
	public List<String> getPartnerContentNames() {
		// Returns the internal list, not a copy. Changing it changes equals and hashCode, so a
		// spec used as a map or set key must not be changed through it.
		return _partnerContentNames;
	}

	public int getNumberPartnerContentNames() {
		return _partnerContentNames.size();
	}

	/**
	 * Distinct index flag
	 * @return whether to use distinct partner index
	 */
	public boolean isDistinctIndex() {
		return _distinctIndex;
	}

	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}

	@Override
	public boolean equals(Object object) {
		return EqualsBuilder.reflectionEquals(this, object);
	}	
}
