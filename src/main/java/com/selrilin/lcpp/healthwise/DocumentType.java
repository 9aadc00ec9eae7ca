/*
 * Lists the document types, each fixing two flags at construction: whether the document spans
 * several pages and whether it shows a table of contents. isValidDocTyp tells whether a string
 * names one of the constants.
 */
package com.selrilin.lcpp.healthwise;

/**
 * The healthwise document type.
 *
 */
public enum DocumentType {
	Actionset(true, true),
	ConditionCenter(false, true),
	DecisionPoint(false, false),
	Definition(false, false),
	DrugDetail(false, true),
	Frame(false, false),
	Major(true, true),
	MedicalTest(false, true),
	Mini(true, true),
	MultiMedia(false, false),
	Multum(false, true),
	Nci(false, true),
	Nord(false, true),
	OtherDetail(false, true),
	Shc(false, false),
	Special(true, true),
	SurgicalDetail(false, true),
	Support(true, true),
	Symptom(true, true),
	TestDetail(false, true)
	;

	
	private boolean isMultipage;
	private boolean showToc;
	private DocumentType(boolean isMultipage, boolean showToc) {
		this.isMultipage = isMultipage;
		this.showToc = showToc;
	}
	
	public boolean isMultipage() {
		return isMultipage;
	}
	
	public boolean showToc() {
		return showToc;
	}

	/**
	 * Is this a valid document type
	 * @param docType - Document type
	 * @return true if it is a valid document type.
	 */
	public static boolean isValidDocTyp(String docType) {
		if (docType == null)
			return false;

		boolean isValid = false;

		for (DocumentType d : DocumentType.values()) {
			// toString is not overridden, so it yields the constant name and the match is exact
			// and case-sensitive: "Major" is valid, "major" is not.
			if (docType.equals(d.toString())) {
				isValid = true;
				break;
			}
		}

		return isValid;
	}
}
