package com.selrilin.article;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Java {@link Enum} representation of the article types in the
 * database.
 */
public enum ArticleType
implements Comparator<ArticleType> {
	/**
	 * Arguments are name, sort order and URL pattern. Sort orders need not be unique or
	 * contiguous, and a URL pattern may be shared by several constants.
	 */
	ADAM("adam", 1, "adamcontent"),
	MULTUM("multum", 1, "multumcontent"),
	GALE("gale", 2, "galecontent"),
	YODO("yodo", 0, "yodocontent"),
	PROQUEST("proquest", 3, ""),
	HC("hc", 1, "channel"),
	BLOG("blog", 3, "blogs"),
	WWW("www", 4, ""),
	USNEWS("usnews", 5, ""),
	CAREPAGES("carepages", 6, ""),
	AOLHEALTH("aolhealth", 7, ""),
	AOLMESSAGEBOARD("aolmessageboard", 8, ""),
	AOLNEWS("aolnews", 9, ""),
	HLBOOK("hlbook", 10, "hlbook"),
	AOLCONDITIONCENTER("aolconditioncenter", 11, ""),
	LOCATEADOC("locateadoc", 12, ""),
	HGYT("hgyt", 13, "hgy-transcripts"),
	HGYA("hgya", 14, "hgy-articles"),
	IMAGE("image", 15, ""),
	ELSEVIER("elsevier", 17, "elseviercontent"),
	AETNA("aetna", 18, ""),
	LICENSED("licensed", 19, ""),
	WIDGET("widget", 20, ""),
	SECONDOPINION("secondopinion", 22, ""),
	MORELIKETHIS("morelikethis", 23, ""),
	BNR("bnr", 24, ""),
	SELF("self", 25, "selfcontent"),
	OMNI("omni", 26, ""),
	GOAL_GOAL("goalgoal", 27, ""),
	GOAL_CML("goalcml", 28, ""),
	USNEWS_DATED("usnews-dated", 29, ""),
	NEWS("news", 30, ""),
	MEDICAREPARTD("medicarepartd", 31, "medicarepartd"),
	STAYWELL("staywell", 32, "sw"),
	AETNA_INTELIHEALTH_STIPULATED("aetna-intelihealth-stipulated", 33, ""),
	AETNA_INTELIHEALTH_INDEX("aetna-intelihealth-index", 34, ""),
	AETNA_HEALTHWISE_STIPULATED("aetna-healthwise-stipulated", 35, ""),
	AETNA_HEALTHWISE_INDEX("aetna-healthwise-index", 36, ""),
	AETNA_QUICKLOOKS_STIPULATED("aetna-quicklooks-stipulated", 37, ""),
	AETNA_INTELIHEALTH_PLAN("aetna-intelihealth-plan", 38, ""),
	AETNA_STIPULATED_MEDARTICLE("aetna-stipulated-medarticle", 39, ""),
	AETNA_HEALTHWISE_MEDARTICLE("aetna-healthwise-medarticle", 40, ""),
	AETNA_INTELIHEALTH_MEDARTICLE("aetna-intelihealth-medarticle", 41, ""),
	AETNA_HEALTHWISE_DOCARTICLE("aetna-healthwise-docarticle", 42, ""),
	AETNA_INTELIHEALTH_DOCARTICLE("aetna-intelihealth-docarticle", 43, ""),
	AETNA_MULTUM_STIPULATED("aetna-multum-stipulated", 44, ""),
	AETNA_MULTUM_INDEX("aetna-multum-index", 45, ""),
	DRUG("drug", 46, ""),
	AHFS("ahfs", 47, "ahfscontent"),
	NATSTANDARD("natstandard", 48, "natstandardcontent"),
	STAYWELLWELLNESS("staywellwellness", 49, ""),
	STAYWELLKRAMES("staywellkrames", 50, ""),
	USNEWS_HEALTHDAY("usnews-healthday", 51, ""),
	SMARTANSWER("smartanswer", 52, ""),
	FACETED("faceted", 53, ""),
	IVILLAGE("ivillage", 54, ""),
	STAYWELLCANCERSOURCE("staywellcancersource", 55, ""),
	HK("hk", 56, ""),
	UNKNOWN("unknown", 57, ""),
	USNEWS_CCWIDGET("usnews-ccwidget", 58, ""),
	USNEWS_BESTWIDGET("usnews-bestwidget", 59, ""),
	TIMEHW("timehw", 60, ""),
	
	AETNA_HEALTHWISE_LEAF("aetna-healthwise-leaf", 61, ""),
	AETNA_INTELIHEALTH_LEAF("aetna-intelihealth-leaf", 62, ""),
	AETNA_HEALTHWISE_LEAF_ROOT_LEAF_INTERSECT("aetna-healthwise-leaf-root-leaf-intersect", 63, ""),
	AETNA_HEALTHWISE_LEAF_LEAF_ONLY("aetna-healthwise-leaf-leaf-only", 64, ""),
	AETNA_HEALTHWISE_LEAF_ROOT_ONLY("aetna-healthwise-leaf-root-only", 65, ""),
	AETNA_INTELIHEALTH_LEAF_ROOT_LEAF_INTERSECT("aetna-intelihealth-leaf-root-leaf-intersect", 66, ""),
	AETNA_INTELIHEALTH_LEAF_LEAF_ONLY("aetna-intelihealth-leaf-leaf-only", 67, ""),
	AETNA_INTELIHEALTH_LEAF_ROOT_ONLY("aetna-intelihealth-leaf-root-only", 68, ""),
	USNEWS_HEALTHDAY_WIDGET("usnews-healthday-channel", 69, ""),
	OPTUMHEALTH_ADAM("optumhealth-adam", 70, ""),
	OPTUMHEALTH_MULTUM("optumhealth-multum", 71, ""),
	OPTUMHEALTH_HGYT("optumhealth-hgyt", 72, ""),
	PREVENTION("prevention", 73, ""),
	HLC("hlc", 74, "hlc"),
	TIMEBLOG("timeblog", 75, ""),
	TIMEMM("timemm", 76, ""),
	OPTUMHEALTH_HEALTHDAY("optumhealth-healthday", 77, ""),
	OPTUMHEALTH_HEALTHATOZ("optumhealth-healthatoz", 78, ""),
	GLOSSARY("glossary", 79, ""),
	TIME_ORIGINAL_CONTENT("timeoc", 80, ""),
	OPTUMHEALTH_RELATED("optumhealth-related", 81, ""),
	OPTUMHEALTH_CHANNEL("optumhealth-channel", 82, ""),
	OPTUMHEALTH_TOOL("optumhealth-tool", 83, ""),
	TIME_JOURNEY_CONTENT("timej", 84, ""),
	OVERRIDE("override", 85, ""),
	IMAGE2("image2", 86, ""),
	AETNA_COMBINED_INDEX("aetna-combined-index", 87, ""),
	AARP("aarp", 88, ""),
	AARP_ADAM("aarp_adam", 89, ""),
	SYNVISC("synvisc", 90, "synvisccontent"),
	
	TIME_RECIPE("time-recipe", 92, ""),
	TIME_RELATED("time-related", 93, ""),
	
	HC2("hc2", 95, ""),
	SOCIALNETWORK("socialnetwork", 96, ""),
	HLVIDEO("hlvideo", 97, "hlvideo"),
	TIMEWWW("time-www", 98, ""),
	GOLD("gold", 99, "goldcontent"),
	QUALITYHEALTH("qualityhealth", 100, ""),
	AARPOPTUM("aarpoptum", 101, "aarpoptum"),
	HEALTHDAY("healthday", 102, "healthday"),
	ABC("abc", 103, "abcnews"),
	ORGANIZEDWISDOM("organizedwisdom", 104, "organizedwisdom"),
	AARP_STATIC_CHANNEL("aarpstaticchannel", 105, "aarpstaticchannel"),
	YAHOO("yahoo", 106, "yahoo"),
	DAILYGLOW("dailyglow", 107, "dailyglow"),
	WHATTOEXPECT("whattoexpect", 108, "whattoexpect"),
	HOSTEDNBCVIDEO("hostednbcvideo", 109, ""),
	AARPORGVIDEO("aarporgvideo", 117, "aarporgvideo"),
	HEALTHWISE("healthwise", 118, "healthwise"),
	YAHOOONLY("yahooonly", 110, "yahooonly"),
	CIGNA("cigna", 111, "cigna"),
	USNEWS_NAV("usnews_nav", 112, "usnews_nav"),
	AARPPRODUCT("aarpproduct", 113, "aarpproduct"),
	YAHOOHEALTH("yahoohealth", 114, "yahoohealth"),
	AARPALAYER("aarpalayer", 115, "aarpalayer"),
	AOLCALLOUT("aolcallout", 116, "aolcallout"),
	HLCMSRESULT("hlcmsresult", 117, "hlcmsresult"),
	LIVESTRONG("livestrong", 120, "livestrong"),
	FORWARDHEALTH("forwardhealth", 121, "forwardhealth"),	
	HLCMS("hlcms", 122, "hlcms"),	
	COMBINED("combined", 123, "combined"),	
	TOOL("tool", 124, "tool"),	
	AARPULAYER("aarpulayer", 125, "aarpulayer"),	
	AARPCUSTOMLAYER("aarpcustomlayer", 126, "aarpcustomlayer"),	
	SHARECARE("sharecare", 122, "healthreference"),	
	DOCTOROZ("doctoroz", 123, "doctoroz"),	
	SOCIALFLR("socialflr", 127, "socialflr"),	
	THOMSON("thomson", 128, "thomson"),	
	RECIPE("recipe", 129, "recipe"),
	INTELIHEALTH("intelihealth", 130, "intelilhealth"),
	RELAYHEALTH("relayhealth", 131, "relayhealth"),
	WORLDDOC("worlddoc", 132, "worlddoc"),
	
	;
	
	/**
	 * Each field is set once by the constructor. _sortOrder is read only by compare, and
	 * _urlPattern supplies the keys of URLPATTERN_TO_INSTANCE.
	 */
	private String _name;
	private int _sortOrder;
	private String _urlPattern;
	
	/**
	 * Filled from values() in the static block below. Enum constants are created before the later
	 * static initializers run, so every constant is present when the loop executes.
	 */
	private final static Map<String,ArticleType> NAME_TO_INSTANCE = new HashMap<String,ArticleType>();
	static {
		for (ArticleType instance : values()) {
			NAME_TO_INSTANCE.put(instance.getName(), instance);
		}
	}
	
	/**
	 * HashMap.put replaces an earlier entry with the same key. For a pattern shared by several
	 * constants, the map therefore keeps whichever of them is declared last.
	 */
	private final static Map<String,ArticleType> URLPATTERN_TO_INSTANCE = new HashMap<String,ArticleType>();
	static {
		for (ArticleType instance : values()) {
			URLPATTERN_TO_INSTANCE.put(instance.getUrlPattern(), instance);
		}
	}

	private ArticleType(String name, int sortOrder, String urlPattern) {
		_name = name;
		_sortOrder = sortOrder;
		_urlPattern = urlPattern;
	}

	/**
	 * A method used to organize the entries by name for a quick lookup
	 * later.
	 * 
	 * @param name The name of the {@link ArticleType} desired.
	 * @return The {@link ArticleType} associated with the name.
	 */
	public static ArticleType fromName(String name) {
		// An unknown name yields null here and becomes an IllegalArgumentException. This includes
		// null, since HashMap accepts a null key and no constant has a null name. Lookup is exact
		// and case-sensitive, so "adam" returns ADAM but "ADAM" throws.
		ArticleType instance = NAME_TO_INSTANCE.get(name);
		if (null == instance){
			throw new IllegalArgumentException("No " + ArticleType.class.getName() + " has name \"" + name + "\"");
		}
		return instance;
	}
	
	/**
	 * Get ArticleType from url pattern of article type.
	 * @param pattern
	 * @return ArticleType matching url pattern or null if not.
	 */
	public static ArticleType fromUrlPattern(String pattern) {
		// Unlike fromName, an unmatched pattern returns null instead of throwing, so callers must
		// check the result. For example, "galecontent" returns GALE.
		return URLPATTERN_TO_INSTANCE.get(pattern);
	}
	
	/**
	 * Fetches a sorted list of all {@link ArticleType}s.
	 * 
	 * @return The {@link List} of {@link ArticleType}s.
	 */
	public static List<ArticleType> getSortOrder() {
		// Builds a fresh list holding every constant, so sorting it does not touch the array from
		// values(). The capacity of 5 only sets the starting size, and the list grows to hold all
		// constants.
		List<ArticleType> sortOrderList = new ArrayList<ArticleType>(5);
		for (ArticleType type : values()) {
			sortOrderList.add(type);
		}
		// Any constant serves as the comparator, which orders by the _sortOrder values.
		Collections.sort(sortOrderList, UNKNOWN);
		// Collections.sort is stable, so constants with equal sort orders keep their declaration
		// order. For example, AARPORGVIDEO and HLCMSRESULT, both 117, stay in that order, and YODO
		// at 0 comes first.
		return sortOrderList;
	}

	/**
	 * Determines whether the provided {@link ArticleType} is considered
	 * to be one that includes licensed content.
	 * 
	 * @param type The {@link ArticleType} in question.
	 * @return True if the article type is in fact liscensed.
	 */
	public static boolean isLicensedContentType(ArticleType type) {
		// Returns true for every type except the four listed. For example, GALE gives true, USNEWS
		// gives false, and USNEWS_DATED gives true, since only those exact constants are excluded.
		// A null type throws NullPointerException from the first equals call.
		return ( ! ( type.equals(WWW) 
				|| type.equals(USNEWS) 
				|| type.equals(CAREPAGES) 
				|| type.equals(LOCATEADOC)));
	}
	
	/**
	 * Determines whether the provided {@link ArticleType} is considered
	 * to be on of the WWW type.
	 * 
	 * @param type The {@link ArticleType} in question.
	 * @return True if the WWW article type in question.
	 */
	public static boolean isWWWType(ArticleType type) {
		// Only the WWW constant matches, so TIMEWWW returns false. A null type throws
		// NullPointerException.
		return type.equals(WWW);
	}
	
	@Override
	public String toString() {
		// Returning the name makes printing and string concatenation show, for example,
		// "usnews-dated" rather than USNEWS_DATED. Enum.valueOf therefore cannot parse this
		// output; use fromName instead.
		return _name;
	}
	
	/**
	 * @return The name for the {@link ArticleType}.
	 */
	public String getName() {
		return _name;
	}

	/**
	 * @return The url pattern for the {@link ArticleType}.
	 */
	public String getUrlPattern() {
		return _urlPattern;
	}
	
	@Override
	public int compare(ArticleType o1, ArticleType o2) {
		// Ignores the instance it is called on and orders by ascending sort order; subtraction
		// cannot overflow with these small non-negative values. For example, GALE (2) against ADAM
		// (1) gives 1, so ADAM sorts first. Ties such as HLCMS and SHARECARE (both 122) give 0.
		return o1._sortOrder - o2._sortOrder;
	}
}
