package com.selrilin.api.domain;

import com.selrilin.article.ArticleType;
import com.selrilin.contentbuckets.ContentType;
import com.selrilin.searcher.PartnerContentSpec;
import com.selrilin.util.Config;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * A Partner
 <p>
 */
public class Partner
{

	private static final Logger LOGGER = Logger.getLogger(Partner.class);
		
	/**
	 * Whole-name rule checked by matches(): \w takes letters, digits and underscore, plus '-', '.'
	 * and '@', with at least one character. The name later forms config keys such as
	 * "<name>.enabled".
	 */
	private static final Pattern NAME_PATTERN = Pattern.compile("[\\w\\-\\.\\@]+");
	
	private final int _id;
	
	private final UUID _uuid;
	
	private final String _name;
	
	private String _urlPrefix;
	
	private String toString;
			
	private Set<ServiceType>_authorizedServiceTypes = new HashSet<ServiceType>();
	
	private Set<ContentType> _authorizedContentTypes = new HashSet<ContentType>();
	
	private Map<Integer, ArticleType> _authorizedRankedHealthLinkTypes = new HashMap<Integer, ArticleType>();
	
	private Set<Subnet> _subnetMasks = new HashSet<Subnet>();
	
	private Set<PartnerContentSpec> _authorizedPartnerContentSpecs = new HashSet<PartnerContentSpec>();

	private int crawlerThreadCount = 0;
	
	private int crawlerFetchInterval = 100;
	
	//Variable to hold all environment hosts for this Partner.
	private Map<String, Map<String, String>> _uriHostMap = new HashMap<String, Map<String, String>>();
	
	private boolean platformPartner = false;
	
	private String partnerBreadcrumbTitle;
	
	private String partnerBreadcrumbUrl;
	
	private String partnerFriendlyName;
	
	public Partner(int id, UUID uuid, String name)
	{
		if(uuid == null)
		{
			throw new IllegalArgumentException("uuid may not be null");
		}
		
		if(name == null)
		{
			throw new IllegalArgumentException("name may not be null");
		}
		
		// The empty-string check comes before the pattern so an empty name gets its own message;
		// the pattern alone would also reject it.
		if(name.equals(""))
		{
			throw new IllegalArgumentException("name may not be the empty string");
		}
		
		if(!NAME_PATTERN.matcher(name).matches())
		{
			throw new IllegalArgumentException("name may contain only letters, digits, _, -, . or @.");
		}
				
		_id = id;
		_uuid = uuid;
		_name = name;	
		// Built once and cached, which stays accurate because id, uuid and name are final.
		toString = "Partner(" + getId() + "," + getUUID().toString() + "," + getName() + ")";
		_urlPrefix = "";
		// These four calls read the partnerplatform config keyed on _name, so they must stay after
		// _name is assigned. Each later getter call reads the config again instead of using these
		// fields.
		this.platformPartner = isPlatformPartner();
		this.partnerBreadcrumbTitle = getPartnerBreadcrumbTitle();
		this.partnerBreadcrumbUrl = getPartnerBreadcrumbUrl();
		this.partnerFriendlyName = getPartnerFriendlyName();
	}
	
	public int getId()
	{
		return _id;
	}
	
	public UUID getUUID()
	{
		return _uuid;
	}
	
	public String getName()
	{
		return _name;
	}
	
	public String getUrlPrefix(){
		return _urlPrefix;
	}
	
	public void authorize(ServiceType serviceType)
	{		
		_authorizedServiceTypes.add(serviceType);
	}	
	
	public boolean isAuthorizedFor(ServiceType serviceType)
	{
		return _authorizedServiceTypes.contains(serviceType);
	}
	
	public Set<ServiceType> getAuthorizedServiceTypes()
	{
		// Returns the live set, so changes by the caller change this partner's authorizations. The
		// setters below likewise keep the given reference.
		return _authorizedServiceTypes;
	}
	
	public void setAuthorizedServiceTypes(Set<ServiceType> authorizedServiceTypes)
	{
		_authorizedServiceTypes = authorizedServiceTypes;
	}

	public void authorize(ContentType contentType)
	{		
		_authorizedContentTypes.add(contentType);
	}	
	
	public boolean isAuthorizedFor(ContentType contentType)
	{
		return _authorizedContentTypes.contains(contentType);
	}
	
	public Set<ContentType> getAuthorizedContentTypes()
	{
		return _authorizedContentTypes;
	}
	
	public void setAuthorizedContentTypes(Set<ContentType> authorizedContentTypes)
	{
		_authorizedContentTypes = authorizedContentTypes;
	}
		
	public void authorize(Subnet subnet)
	{
		_subnetMasks.add(subnet);
	}	

	public boolean isAuthorizedFor(String address)
	{
		// With no subnets registered, no address is authorized.
		for(Subnet subnet : _subnetMasks)
		{
			if(subnet.matches(address))
			{
				return true;
			}
		}
		
		return false;
	}
		
	public Set<Subnet> getSubnetMasks()
	{
		return _subnetMasks;
	}
	
	public void setSubnetMasks(Set<Subnet> subnetMasks)
	{
		_subnetMasks = subnetMasks;
	}

	public void authorize(PartnerContentSpec partnerContentSpec)
	{		
		_authorizedPartnerContentSpecs.add(partnerContentSpec);
	}
	
	public boolean isAuthorizedFor(PartnerContentSpec partnerContentSpec)
	{
		return _authorizedPartnerContentSpecs.contains(partnerContentSpec);
	}
	
	public Set<PartnerContentSpec> getAuthorizedPartnerContentSpecs()
	{
		return _authorizedPartnerContentSpecs;
	}
	
	public void setAuthorizedPartnerContentSpecs(Set<PartnerContentSpec> partnerContentSpecs)
	{
		_authorizedPartnerContentSpecs = partnerContentSpecs;
	}
	
	public void setUrlPrefix(String urlPrefix) {
		this._urlPrefix = urlPrefix;
	}

	public Map<String, Map<String, String>> getUriHostMap() {
		return _uriHostMap;
	}

	public void setUriHostMap(Map<String, Map<String, String>> uriHostMap) {
		_uriHostMap = uriHostMap;
	}

	/**
	 *  Method that returns map for given environment.
	 *  @return Partner host map
	 *  @param env Environment
	 * */
	public Map<String, String> getHostMap(String env){
		Map<String, String> retVal = null;
		if((_uriHostMap != null) && (env != null)){
			retVal = _uriHostMap.get(env);
			// An environment of "development" falls back to the "dev" entry when it has no entry
			// of its own. Any other missing environment yields null.
			if((retVal == null) && (StringUtils.equals(env, "development"))){
				retVal = _uriHostMap.get("dev");
			}
		}
		return retVal;
	}
	
	/**
	 *  Method that returns host for given environment and link type.
	 *  @return Partner host
	 *  @param env Environment
	 *  @param linkType Link Type
	 * */
	public String getHost(String env, String linkType){
		String retVal = null;
		Map<String, String> hostMap = getHostMap(env);
		if(hostMap != null){
			if(linkType == null){
				//If linkType is not provided, it means we need the host if and only if
				//partner is configured for only one host. Otherwise it doesnt make
				//sense to assume what link type is expected
				if(hostMap.size() == 1){
					retVal = hostMap.values().iterator().next();
				}
			} else {
				retVal = hostMap.get(linkType);
			}
		}
		return retVal;
	}
	
	public Map<Integer, ArticleType> getAuthorizedRankedHealthLinkTypes()
	{
		return _authorizedRankedHealthLinkTypes;
	}

	public void setAuthorizedRankedHealthLinkTypes(
			Map<Integer, ArticleType> authorizedRankedHealthLinkTypes) {
		_authorizedRankedHealthLinkTypes = authorizedRankedHealthLinkTypes;
	}
	
	/**
	 * @return the crawlerThreadCount
	 */
	public int getCrawlerThreadCount() {
		return crawlerThreadCount;
	}

	/**
	 * @param crawlerThreadCount the crawlerThreadCount to set
	 */
	public void setCrawlerThreadCount(int crawlerThreadCount) {
		this.crawlerThreadCount = crawlerThreadCount;
	}

	/**
	 * @return the crawlerFetchInterval
	 */
	public int getCrawlerFetchInterval() {
		return crawlerFetchInterval;
	}

	/**
	 * @param crawlerFetchInterval the crawlerFetchInterval to set
	 */
	public void setCrawlerFetchInterval(int crawlerFetchInterval) {
		this.crawlerFetchInterval = crawlerFetchInterval;
	}	
	
	public String getHttpHostPrefix(String environment, String dflt){
		// Uses the "default" link type entry of the environment's host map.
		return getHttpHostPrefix(environment, "default", dflt);
	}

	public String getHttpHostPrefix(String environment, String linkType, String dflt){
		String retVal = null;
		Map<String, String> hostMap = getHostMap(environment);
		if(hostMap != null) {
			retVal = hostMap.get(linkType);
		}
		
		// A blank or whitespace host counts as absent, so dflt is used instead. The result is null
		// only when both are absent.
		retVal = StringUtils.trimToNull(retVal);
		retVal = StringUtils.defaultString(retVal, dflt);
		if(retVal != null && !StringUtils.startsWith(retVal, "http")){
			retVal = "http://" + retVal;
		}
		return retVal;
	}
	
	/**
	 * Checks if we can use WebPlatForm page for this partner
	 * @return true if this is platform partner
	 */
	public boolean isPlatformPartner() {
		return getPartnerPlatformBooleanValue(_name, "enabled");
	}

	public String getPartnerBreadcrumbTitle() {
		return getPartnerPlatformStringValue(_name, "breadcrumb_title");
	}

	public String getPartnerBreadcrumbUrl() {
		return getPartnerPlatformStringValue(_name, "breadcrumb_url");
	}

	public String getPartnerFriendlyName() {
		return getPartnerPlatformStringValue(_name, "friendly_name");
	}

	@Override
	public boolean equals(Object obj)
	{
		if((obj == null) ||  !(obj instanceof Partner))
		{
			return false;
		}
		// Equality uses the id alone, and uuid and name are ignored. hashCode returns the same id
		// to stay consistent with this.
		return ((this == obj) || (((Partner)obj).getId() == getId()));
	}
	
	@Override
	public int hashCode()
	{
		return getId();
	}
	
	@Override
	public String toString()
	{
		return toString;
	}
	  

	/**
	 * Gets the String value from Config
	 * @param _partnerName Expecting Partner Name
	 * @param part_key Key for partner specific value
	 * @return The String value from Config
	 */
	public String getPartnerPlatformStringValue(String _partnerName, String part_key) {
		String value = null;
		// Returns null when the partner is not enabled. Returns "" when the config is empty or
		// both the partner value and the default are empty. Otherwise returns the partner value
		// or, failing that, the default.
		if(getPartnerPlatformBooleanValue(_partnerName, "enabled")) {
			
			Map<String, String> map = getPartnerPlatformMap();
			String default_var;
			
			
			if(map == null || map.isEmpty()) {
				return "";
			}
			
			value = map.get(_partnerName + "." + part_key);
			default_var = getDefaultConfigVar(map, part_key);
			
			if(StringUtils.isEmpty(default_var) && StringUtils.isEmpty(value)) {
				return "";
			}
			
			if(StringUtils.isEmpty(_partnerName) || StringUtils.isEmpty(value)) {
				LOGGER.warn("Values for partner= " + _partnerName + " and key= " + part_key + " were NOT FOUND");
				return  default_var;
			}
		}	
		return value;
	}

	/**
	 * Gets the boolean value from Config
	 * @param _partnerName Expecting Partner Name
	 * @param part_key Key for partner specific value
	 * @return The boolean value from Config
	 */
	public boolean getPartnerPlatformBooleanValue(String _partnerName, String part_key) {
		Map<String, String> map = getPartnerPlatformMap();
		String default_var;
		String value;
				
		if(map == null || map.isEmpty()) {
			return false;
		}
		
		// Key layout: for name "p1" and key "enabled", this looks up "p1.enabled".
		// getDefaultConfigVar falls back to "default.enabled".
		value = map.get(_partnerName + "." + part_key);
		default_var = getDefaultConfigVar(map, part_key);

		
		if(StringUtils.isEmpty(_partnerName) || StringUtils.isEmpty(value)) {
			// parseBoolean is true only for "true" in any case. A missing or other default gives
			// false, so a partner is enabled only by an explicit "true".
			return Boolean.parseBoolean(default_var);
		}		
		return Boolean.parseBoolean(value);
	}
	
	/**
	 * Gets the int value from Config
	 * @param _partnerName Expecting Partner Name
	 * @param part_key Key for partner specific value
	 * @return The int value from Config
	 */
	public int getPartnerPlatformIntValue(String _partnerName, String part_key) {
		// -1 is returned when the partner is not enabled or the config is empty. It is also the
		// fallback when the default does not parse.
		int result = -1;
		
		if(getPartnerPlatformBooleanValue(_partnerName, "enabled")) {
			
			int default_var;
			Map<String, String> map = getPartnerPlatformMap();
			String value;
			
			if(map == null || map.isEmpty()) {
				return result;
			}
			
			try {
				// Integer.parseInt(null) throws NumberFormatException, so a missing default is
				// caught here as well.
				default_var = Integer.parseInt(getDefaultConfigVar(map, part_key));
			} catch (NumberFormatException nf) {
				LOGGER.warn("Default value for " +  part_key + " is Not a Number, unable to convert to int. " + nf.getMessage(), nf);
				default_var = result;
			}
			
			value = map.get(_partnerName + "." + part_key);
			
			if(StringUtils.isEmpty(_partnerName) || StringUtils.isEmpty(value)) {
				return default_var;
			}
			
			try {
				result = Integer.parseInt(value);
			} catch (NumberFormatException nfe) {
				LOGGER.warn("Failed to parse to int value for partner= " + _partnerName + " and key= " + part_key + " " + nfe.getMessage(), nfe);
				// A bad partner value falls back to the default, and only then to -1.
				result = default_var;
			}
		
		}
		
		return result;
	}

	/**
	 * Gets the float value from Config
	 * @param _partnerName Expecting Partner Name
	 * @param part_key Key for partner specific value
	 * @return The float value from Config
	 */
	
	public float getPartnerPlatformFloatValue(String _partnerName, String part_key) {
		// 0 is returned when the partner is not enabled or the config is empty. It is also the
		// fallback default.
		float result = 0f;
		if(getPartnerPlatformBooleanValue(_partnerName, "enabled")) {
			Map<String, String> map = getPartnerPlatformMap();
			float default_var;
			String value;
					
			if(map == null || map.isEmpty()) {
				return result;
			}
			
			try {
				default_var = Float.parseFloat(getDefaultConfigVar(map, part_key));
			} catch (NumberFormatException | NullPointerException nf) {
				LOGGER.warn("Default value for " +  part_key + " is Not a Number, unable to convert to float. " + nf.getMessage(), nf);
				default_var = result;
			}
			
			value = map.get(_partnerName + "." + part_key);		
			
			if(StringUtils.isEmpty(_partnerName) || StringUtils.isEmpty(value)) {
				return default_var;
			}
			
			try {
				result = Float.parseFloat(value);
			} catch (NumberFormatException nfe) {
				LOGGER.warn("Failed to parse to float value for partner= " + _partnerName + " and key= " + part_key + " " + nfe.getMessage(), nfe);
				result = default_var;
			}
		}
		
		return result;
	}
	
	/**
	 * Gets the partnerplatform properties from Config
	 * @return All the values from the partnerplatform Config
	 */
	private Map<String, String> getPartnerPlatformMap() {
		// Called on every lookup, including each platform getter.
		Config config = Config.getConfig("partnerplatform");
		Map<String, String> map = config.getAll();
		// Only logs, then returns the null or empty map. Callers treat that as "no config".
		if(map == null || map.isEmpty()) {
			LOGGER.error("Failed to load partnerplatform.cf config");
		}
		return map;
	}

	/**
	 * Gets the Default value from Config for each key 
	 * @param map Map returned from getPartnerPlatformMap()
	 * @param key key for the  value to be retrieved
	 * @return the non partner specific value fetched from Config
	 */
	private String getDefaultConfigVar(Map<String,String> map, String key) {
		String default_data = null;
		
	      // Only a warning, and the lookup still runs. A null key is concatenated as
	      // "default.null".
	      if (StringUtils.isEmpty(key)) 
	    	  LOGGER.warn("Input Data Error, key provided is NULL");

	      default_data = map.get("default." + key);

	      if (StringUtils.isEmpty(default_data)) 
	    	  LOGGER.warn("Default value for " + key + " was NOT found");
	      
		  return default_data;
	}
	
}
