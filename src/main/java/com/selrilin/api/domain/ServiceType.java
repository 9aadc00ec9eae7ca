/*
 * Maps each service a partner can be authorized for to two fixed strings: the URI suffix of its
 * request path and a short code stored in the database. Two static tables, one keyed by each
 * string, are built once when the enum loads from the declared constants. The static lookups
 * resolve a suffix, a database code or a full request URI back to a constant, and throw
 * IllegalArgumentException instead of returning null when nothing matches.
 */
package com.selrilin.api.domain;

import java.util.HashMap;
import java.util.Map;

/**
 * An enumeration of the Service Type
 <p>
 */
public enum ServiceType
{	
	/**
	 * The first argument is the URI suffix and the second the database code; both become keys in
	 * the lookup tables, so a new constant needs values that no other constant uses.
	 */
	CITY_SPELL("spellchecking/city", "splct"),
	HEALTH_SPELL("spellchecking/health", "splhe"),
	ADD_PARTNER_CONTENT("content/partner", "apc"),
	SYMPTOM_AUTO_SEARCH("symptom/autosearch", "sas"),
	SYMPTOM_BODY_SEARCH("body/symptomsearch", "sbs"),
	SYMPTOM_CONDITION_SEARCH("condition/symptomsearch", "scs"),
	CONTENT_VIEWER("contentViewer","conve"),
	BODYMAP_OVERVIEW("bodymap/overview", "bmov"),
	BODYMAP_ANATOMY("bodymap/anatomy", "bmana"), 
	BODYMAP_PLAYERS("bodymap/players", "bmpla"),
	BODYMAP_LABELS("bodymap/labels", "bmlab"),
	SLIDESHOW_CONTENT("slideshow/content", "sscon"),
	SLIDESHOW_LIST("slideshow/list", "sslst"),
	RECIPE_CONTENT("recipe/content", "recon"),
	RECIPE_LIST("recipe/list", "relst"),
	VIDEO_LIST("video/list", "vlst"),
	VIDEO_CONTENT("video/content", "vcon"),
	NEWS_CONTENT("news/content","nwcon"),
	NEWS_LIST("news/list", "nwlst"),	
	NEWS_DUMP("news/dump", "nwdmp"),
	NEWS_TOPICS("news/topic", "nwtpc"),
	ARTICLE_CONTENT ("article/content", "arcon"),
	ARTICLE_LIST ("article/list", "arlst"),
	ARTICLE_PREFIX ("article/prefix", "arpre"),
	ARTICLE_DUMP ("article/dump", "ardmp"),
	ARTICLE_CATEGORY ("article/category", "arcat"),
	ARTICLE_TOPICS ("article/topic", "artpc"),
	CONTENT_LIST("content/list", "cnlst"),
	CATEGORY_CONCEPTS("category/concept", "ctcon"),
	IMUID_DETAIL ("imuid", "iminf"),
	CONTENT_ALL("allContent", "ac"),
	WEB_SEARCH("webSearch", "w"),
	GUIDED_SEARCH("guidedSearch", "gs"),
	HEALTH_CHANNEL("healthChannel", "hc"),
	CONTENT_ADAM("content/adam", "a"),
	CONTENT_ADAM_IMAGE("content/adam/image", "ai"),
	CONTENT_GALE("content/gale", "g"),
	CONTENT_GALE_IMAGE("content/gale/image", "gi"),
	CONTENT_YODO("content/yodo", "y"),
	CONTENT_YODO_IMAGE("content/yodo/image", "yi"),
	CONTENT_GOLD("content/gold", "gl"),
	CONTENT_MULTUM("content/multum", "m"),
	CONTENT_ELSEVIER("content/elsevier", "e"),
	CONTENT_ELSEVIER_IMAGE("content/elsevierimage", "ei"),
	CONTENT_HGYT("content/hgyt", "ht"),
	CONTENT_SELF("content/self", "sf"),
	CONTENT_STAYWELLWELLNESS("content/staywellwellness", "sw"),
	CONTENT_STAYWELLKRAMES("content/staywellkrames", "sk"),
	CONTENT_HK("content/hk", "h"),
	CONTENT_HK_IMAGE("content/hk/image", "hi"),
	CONTENT_HRL("content/hrl","hrl"),
	RELATED("related", "r"),
	TERM("term", "t"),
	CLASSIFICATION("classification", "c"),
	LINK("link", "l"),
	LINKREQUEST("linkRequest", "lr"),
	LINKEXTRACT("linkExtract", "le"),
	TOP_TERMS("topterms", "tt"),
	TOP_STORY("topstory", "ts"),
	TOP_DRUGS("topdrugs", "td"),
	TOP_CHANNELS("topchannels", "tc"),
	PARTNER_SEARCH("partnerSearch", "ps"),
	SMARTANSWER("smartanswer", "sa"),
	NAVLINKS("navlinks", "nvlnk"),
	SPELL_CHECK("spellcheck", "s"),
	BNR("bnr", "b"),
	SYMPTOM_SEARCH("symptomsearch", "ss"),
	DOCTOR_SEARCH("doctors", "ds"),
	TREATMENT_SEARCH("treatments", "trs"),
	AD_CATEGORIZATION("adcat", "ad"),
	RELATED_CONTENT("relatedContent","rc"),
	AETNA_SMARTSOURCE("smartsource", "as"),
	AETNA_DOC_FIND("docfind", "dfpoc"),
	AETNA_CCE_LANDSCAPE("aetnaccelandscape", "acce"),
	AETNA_CCE_LANDSCAPE_PROVIDER_DETAILS("aetnaccedetails", "ccepd"),
	AETNA_CCE_LANDSCAPE_RATINGS_INPUT("aetnacceratingsinput", "cceri"),
	AETNA_CCE_LANDSCAPE_RATINGS_UPDATE("aetnacceratingsupdate", "cceru"),
	AETNA_WELLMATCH_CODE_MAPPER("aetnawellmatchcodemapper", "awcm"),
	AETNA_CCE_LANDSCAPE_TYPE_AHEAD("aetnaccetypeahead", "cceta"),
	AETNA_DOC_FIND_TYPE_AHEAD("docfindtypeahead", "dfta"),
	AETNA_ASK_ANN("askann", "an"),
	AETNA_ASK_ANN_CSR("askanncsr", "ancsr"),
	HEALTH_PARTNERS("healthpartners", "hlpa"),
	HOSPITAL_SEARCH("hospitals", "hs"),
	BEHAVIORAL_TARGETING("behavioraltargeting", "bt"),
	FEATURED_RESULTS("featured", "f"),
	AOL_CONDITION_CENTER("content/aol/conditioncenter", "aolcc"),
	SMARTANSWERPARTNERDATA("smaPartnerData","sapd"),
	SMASEARCHTOMAP("smaSearchToMap", "ssm"),
	SMATERMMAPPING("smaTermMapping", "stm"),
	SMAEDITPROPERTIES("smaEditProperties", "sep"),
	SMACONCEPTDETAILS("smaConceptDetails", "scd"),
	WEB_INDEX("webIndex", "wi"),
	TYPE_AHEAD("typeahead", "ta"),
	QPE("qpe", "qpe"),
	SHARECARE_SOLR_SEARCH("sharecare", "sss"),
	TREATMENTSEARCH_SMART_ANSWERS("treatmentsearchSA", "tssa"),
	MED_CODE_SEARCH("medicalcode", "mcs"),
	AETNA_CCE_LANDSCAPE_TYPE_AHEAD_V2("aetnaccetypeahead2", "ccet2"),
	AETNA_CCE_LANDSCAPE_MENU("aetnacceconceptmenu", "ccecm"),
	IMAGE_INFO("imageinfo", "imgi");
	
	
	/**
	 * Enum constants are constructed before this field and the static block below run, so values()
	 * already holds every constant when the table is filled.
	 */
	private static final Map<String, ServiceType> URI_SUFFIX_TO_INSTANCE = new HashMap<String, ServiceType>();
	static
	{
		for(ServiceType instance : values())
		{
			// HashMap.put overwrites, so if two constants shared a suffix, only the one declared
			// later would be found.
			URI_SUFFIX_TO_INSTANCE.put(instance.getURISuffix(), instance);
		}
	}	
	
	/**
	 * Exact, case-sensitive lookup; a null or unknown suffix finds no entry and ends in the
	 * exception below.
	 */
	public static ServiceType fromUriSuffix(String uriSuffix)
	{		
		ServiceType instance = URI_SUFFIX_TO_INSTANCE.get(uriSuffix);
		
		if(instance == null)
		{
			throw new IllegalArgumentException("No " + ServiceType.class.getName() + " URI Suffix \"" + uriSuffix + "\"");
		}
		
		return instance;
	}
	
	/**
	 * Same build pattern as the suffix table, keyed by database code; with a repeated code the
	 * later constant would replace the earlier one.
	 */
	private static final Map<String, ServiceType> CODE_TO_INSTANCE = new HashMap<String, ServiceType>();
	static
	{
		for(ServiceType instance : values())
		{
			CODE_TO_INSTANCE.put(instance.getDatabaseCode(), instance);
		}
	}	

	/**
	 * Used to turn a stored code such as "vlst" back into VIDEO_LIST; an unknown or null code
	 * throws.
	 */
	public static ServiceType fromDatabaseCode(String databaseCode)
	{
		ServiceType instance = CODE_TO_INSTANCE.get(databaseCode);
		
		if(instance == null)
		{
			throw new IllegalArgumentException("No " + ServiceType.class.getName() + " has database code \"" + databaseCode + "\"");
		}
		
		return instance;
	}
	
	
	/**
	 * Strips the known path prefixes in a fixed order and then needs an exact suffix match on what
	 * remains.
	 */
	public static ServiceType fromURI(String requestURI)
	{
		if(requestURI == null)
		{
			throw new IllegalArgumentException("requestURI may not be null");
		}
		// Not anchored, so the first "/v2" anywhere in the string is removed, not only a leading
		// one.
		requestURI = requestURI.replaceFirst("\\/v2", "");
		// Also unanchored; it removes the first "/service" occurrence.
		requestURI = requestURI.replaceFirst("\\/service",  "");
		// The leading slash goes only with a version segment: "/v2/service/1.0/article/content"
		// becomes "/service/1.0/article/content", then "/1.0/article/content", then
		// "article/content", which matches ARTICLE_CONTENT. A path with no version segment keeps
		// its leading slash, such as "/video/list", and matches no suffix.
		requestURI = requestURI.replaceFirst("^\\/\\d+\\.\\d+/", "");
		ServiceType instance = URI_SUFFIX_TO_INSTANCE.get(requestURI);
		
		if(instance == null)
		{
			throw new IllegalArgumentException("No " + ServiceType.class.getName() + " has a URI ending in \"" + requestURI + "\"");
		}
		
		return instance;
	}
	
	private final String _uriSuffix;
	
	private final String _databaseCode;
		
	/**
	 * Both values are final and set once here, so the tables built from them never go stale.
	 */
	ServiceType(String uriSuffix, String databaseCode)
	{
		_uriSuffix = uriSuffix;
		_databaseCode = databaseCode;
	}
	
	public String getURISuffix()
	{
		return _uriSuffix;
	}
	
	public String getDatabaseCode()
	{
		return _databaseCode;
	}
}
