/*
 * Keeps an in-memory cache of partners read from the database, indexed four ways: by numeric ID,
 * by UUID, by name (case-insensitively) and by host path. Every public lookup first calls
 * initializePartners under the class lock. That call clears and rebuilds all four maps once the
 * cache is older than the configured refresh time. During a rebuild, loadPartners creates the
 * Partner objects first, and each later loader attaches settings to partners it finds by numeric
 * ID. Rows whose partner was not loaded are skipped. getDocType bypasses the cache and queries the
 * database on each call.
 */
package com.selrilin.api.serviceimpl;

import com.selrilin.api.domain.Partner;
import com.selrilin.api.domain.ServiceType;
import com.selrilin.api.domain.Subnet;
import com.selrilin.api.service.PartnerService;
import com.selrilin.article.ArticleType;
import com.selrilin.contentbuckets.ContentType;
import com.selrilin.core.service.NotFoundException;
import com.selrilin.searcher.PartnerContentSpec;
import com.selrilin.util.Config;
import com.selrilin.util.db.JDBCUtil;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.collections15.map.CaseInsensitiveMap;
import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class PartnerServiceImpl implements PartnerService
{
    private static final Logger LOGGER = Logger.getLogger(PartnerServiceImpl.class);

    /**
     * Zero means the first lookup always triggers a load, because the current time minus zero
     * exceeds any realistic refresh time.
     */
    private static long _lastUpdateTime = 0;
	/**
	 * These four maps are filled only by loadPartners and are read and rebuilt only while the
	 * PartnerServiceImpl class lock is held.
	 */
	private static Map<Integer, Partner> _partnersByID = new HashMap<Integer, Partner>();
    private static Map<UUID, Partner> _partnersByUUID = new HashMap<UUID, Partner>();
	/**
	 * Name lookups ignore case, so "Acme" and "ACME" find the same partner.
	 */
	private static Map<String, Partner> _partnersByName = new CaseInsensitiveMap<Partner>();
	/**
	 * A partner can appear under several host names. A partner with no partner_path row is stored
	 * under a null key, because the LEFT JOIN returns a null HOST_NAME for it.
	 */
	private static Map<String, Partner> _partnersByPath = new HashMap<String, Partner>();
    
	/**
	 * Fetched once when the class loads and shared by every instance and every loader.
	 */
	private static SimpleJdbcTemplate jdbcTemplate = JDBCUtil.getSimpleJdbcTemplate();
	
	@Override
	public Partner getPartner( UUID partnerId ) throws NotFoundException
	{
		Partner partner;
		// The lookup holds the lock that a reload takes, so it never sees half-filled maps.
		synchronized ( PartnerServiceImpl.class )
		{
			initializePartners();
			partner = _partnersByUUID.get( partnerId );
		}
		// The result is captured inside the lock, so this check and the throw do not need the
		// lock.
		if ( partner == null )
		{
			throw new NotFoundException( "No partner found with ID \"" + partnerId + "\"" );
		}
		
		return partner;
	}
	
	@Override
	public Partner getPartner( String name ) throws NotFoundException
	{
		Partner partner;
		synchronized ( PartnerServiceImpl.class )
		{
			initializePartners();
			partner = _partnersByName.get( name );
		}
		if ( partner == null )
		{
			throw new NotFoundException( "No partner found with ID \"" + name + "\"" );
		}
		
		return partner;
	}
    
	@Override
	public Partner getPartner( Integer partnerId ) throws NotFoundException
	{
		Partner partner;
		synchronized ( PartnerServiceImpl.class )
		{
			initializePartners();
			partner = _partnersByID.get( partnerId );
		}
		if ( partner == null )
		{
			throw new NotFoundException( "No partner found with ID \"" + partnerId + "\"" );
		}
		
		return partner;
	}

	@Override
	public Partner getPartnerByPath( String hostName ) throws NotFoundException
	{
		Partner partner;
		synchronized ( PartnerServiceImpl.class )
		{
			initializePartners();
			partner = _partnersByPath.get( hostName );
		}
		if ( partner == null )
		{
			throw new NotFoundException( "No partner found with PATH \"" + hostName + "\"" );
		}
		
		return partner;
	}

    @Override
    public String getDocType(Partner partner) throws Exception {
		try
        {
	        // Spring raises DataAccessException both for a missing row and for more than one row,
	        // so either case yields "DEFAULT" here.
	        return jdbcTemplate.queryForObject (
                    "select hd.doctype_name from healthlink_partner_info pi, partner p, " +
                    "healthlink_doctypes hd where p.id = pi.partner_id and hd.id = pi.doctype_id " +
                    "and p.uuid = ?", String.class, new Object[] { partner.getUUID().toString() });
        }
        catch (DataAccessException e)
        {
            // Partner specific doctype if found, else return as DEFAULT
            return "DEFAULT";
        }
    }

	@Override
	public Set<Partner> getAllPartners()
	{
		synchronized ( PartnerServiceImpl.class )
		{
			initializePartners();
			// The values are copied while the lock is held, so a later reload that clears the maps
			// leaves this set unchanged. The copy is wrapped read-only, but the Partner objects in
			// it are the cached ones.
			return Collections.unmodifiableSet( new HashSet<Partner>( _partnersByID.values() ) );
		}
	}

	/**
	 * Static synchronized locks PartnerServiceImpl.class, which is the same monitor the public
	 * methods take, so reloads and lookups never overlap.
	 */
	private static synchronized void initializePartners()
    {
        // load the data from the database
        long currentTime = System.currentTimeMillis();
		// The refresh time is re-read from config on every call, with a default of 120000 ms. For
		// example, with the last load at 1000000 and now at 1120001, the gap of 120001 triggers a
		// reload, while a gap of exactly 120000 does not.
		long ttl = Config.getConfig( "partnerservice" ).getValueAsInt( "refresh_time", 120000 );
		
		if ( currentTime - _lastUpdateTime > ttl )
        {
			LOGGER.debug( "Partner information is more than " + ttl + " ms old; reloading ..." );
		
			// The maps are emptied before loading so that partners removed from the database
			// disappear. If a loader throws, the maps stay partly filled and _lastUpdateTime is
			// unchanged, so the next lookup clears them and tries again.
			_partnersByID.clear();
            _partnersByUUID.clear();
			_partnersByName.clear();
			_partnersByPath.clear();

	        // This must run first, because every later loader finds partners through
	        // _partnersByID.
	        loadPartners();
	        loadPartnerServiceAuth();
	        loadPartnerContentAuth();
	        loadPartnerSubnetAuth();
	        loadPartnerIndexAuth();
	        loadPartnerDomainAuth();
            loadPartnerPaths();
            loadPartnerHealthlinkAuth();
            loadPartnerCrawlConfiguration();
			
	        // The time stamp is set only after all loaders return, and it uses the time taken
	        // before the reload began.
	        _lastUpdateTime = currentTime;
		}
    }
    
    private static void loadPartners()
    {
        // The LEFT JOIN gives one row per path. A partner with three paths therefore appears three
        // times: the first row creates it, and the other two only add paths.
        List<Map<String, Object>> rows = jdbcTemplate.queryForList(
                "select p.id, p.uuid, p.name, pp.host_name from partner p LEFT JOIN partner_path pp ON pp.partner_id = p.id"
        );
        
        for ( Map<String, Object> row : rows )
        {
			// Numeric columns are cast as BigDecimal and read by upper-case key.
			int id = ((BigDecimal)row.get( "ID" )).intValue();

            UUID uuid;
            try
            {
                uuid = UUID.fromString( (String)row.get( "UUID" ) );
            }
            catch ( IllegalArgumentException exception )
            {
                LOGGER.error(
                        "Partner " + id + "'s uuid \"" + row.get("UUID").toString() + "\" is not a valid UUID; skipping ...",
                        exception
                );
                // The partner is never stored, so each of its other path rows fails and logs
                // again.
                continue;
            }
            
			Partner partner = _partnersByID.get( id );
            String path = (String) row.get("HOST_NAME");
			// The partner already exists from an earlier row for the same ID.
			if ( partner != null )
			{
				// Partner already exists; just add another domain path
				_partnersByPath.put( path, partner );
				
				continue;
			}
			
			// Partner does not exist; create it
			String name = (String)row.get( "NAME" );

            try
            {
			    partner = new Partner( id, uuid, name );
            }
            catch ( IllegalArgumentException exception )
            {
                LOGGER.error(
                        "Could not load partner " + id,
                        exception
                );
                // The Partner constructor rejected the row, and nothing is stored. Later rows for
                // the same ID try construction again.
                continue;
            }
            _partnersByID.put( id, partner );
            _partnersByUUID.put( uuid, partner );
			_partnersByName.put( name, partner );
			_partnersByPath.put( path, partner );
        }
    }
    
    private static void loadPartnerServiceAuth()
    {
        List<Map<String, Object>> rows = jdbcTemplate.queryForList(
            "select partner_id, service_type from partner p join partner_service_auth psa on p.id = psa.partner_id"
        );
        
        for ( Map<String, Object> row : rows )
        {
            // IDs that loadPartners skipped have no entry and are ignored below.
            int id = ((BigDecimal)row.get( "PARTNER_ID" )).intValue();
            Partner partner = _partnersByID.get( id );
            if ( partner == null )
                continue;

            ServiceType serviceType;
            try
            {
                // Unknown service codes are logged and skipped, so the rest of the partner's
                // rights still load.
                serviceType = ServiceType.fromDatabaseCode( (String)row.get( "SERVICE_TYPE" ) );
            }
            catch ( IllegalArgumentException exception )
            {
                LOGGER.error(
                    "Partner " + id + " is authorized for invalid service type " + row.get("SERVICE_TYPE").toString() + "; skipping ..."
                );
                continue;
            }
            partner.authorize( serviceType );
        }
    }

    /*
     * Builds each partner's environment -> (link type -> host name) map.
     */
    private static void loadPartnerPaths()
    {
        List<Map<String, Object>> rows = jdbcTemplate.queryForList(
            "select partner_id, host_name, environment, linktype from partner p join partner_path pp on p.id = pp.partner_id"
        );
        
        for ( Map<String, Object> row : rows )
        {
            int id = ((BigDecimal)row.get( "PARTNER_ID" )).intValue();
            Partner partner = _partnersByID.get( id );
            if ( partner == null )
                continue;

            String host_name = (String) row.get( "HOST_NAME" );
            String environment = (String) row.get("ENVIRONMENT");
            String linktype = (String) row.get("LINKTYPE");

            // The partner's map is read, extended and then set back, so the update holds whether
            // the getter returns the live map or a copy.
            Map<String,Map<String,String>> partnerHostMap = partner.getUriHostMap();

            // fixed host overrides for this partner, applied to every row of the environment
            if (partner.getName().equalsIgnoreCase("yahoohealth") && environment.equalsIgnoreCase("production"))
                host_name = "partner-prod.example";
            else if (partner.getName().equalsIgnoreCase("yahoohealth") && environment.equalsIgnoreCase("stage"))
                host_name = "partner-stage.example";

            // Rows are grouped by environment and then by link type. For example, (production, A,
            // h1) and (production, B, h2) give {production: {A: h1, B: h2}}. A repeated
            // environment and link type pair keeps the last row's host.
            if (partnerHostMap.get(environment) != null) {

                partnerHostMap.get(environment).put(linktype, host_name);
            } else {
                Map<String,String> linkTypeHosts = new HashMap<String,String>();
                linkTypeHosts.put(linktype, host_name);
                partnerHostMap.put(environment, linkTypeHosts);
            }
            
            partner.setUriHostMap(partnerHostMap);
        }
    }

    private static void loadPartnerHealthlinkAuth() {
        // The MULTUM article type is excluded in the query itself.
        List<Map<String, Object>> rows = jdbcTemplate.queryForList(
            "select a.partner_id, b.name, a.article_type_link_order from partner p, partner_healthlink_auth a, article_type b where p.id = a.partner_id and a.article_type_id = b.id and b.name != 'MULTUM'"
        );

        for ( Map<String, Object> row : rows )
        {
            int id = ((BigDecimal)row.get( "PARTNER_ID" )).intValue();
            Partner partner = _partnersByID.get( id );
            if ( partner == null )
                continue;

            // The name is lower-cased before ArticleType.fromName resolves it.
            String articleTypeName = ((String) row.get("NAME")).toLowerCase();
            int articleTypeLinkOrder = ((BigDecimal)row.get( "ARTICLE_TYPE_LINK_ORDER" )).intValue();
            Map<Integer,ArticleType> healthlinkAuthMap = partner.getAuthorizedRankedHealthLinkTypes();
            // Entries are keyed by link order, so a second row with the same order replaces the
            // first. For example, order 1 maps to the type named in that row.
            healthlinkAuthMap.put(articleTypeLinkOrder, ArticleType.fromName( articleTypeName ));
            partner.setAuthorizedRankedHealthLinkTypes( healthlinkAuthMap );
        }
    }

    private static void loadPartnerContentAuth()
    {
        List<Map<String, Object>> rows = jdbcTemplate.queryForList(
            "select partner_id, content_type_id from partner p join partner_content_auth pca  on p.id = pca.partner_id"
        );
        
        for ( Map<String, Object> row : rows )
        {
            // The ID is parsed from its string form rather than cast. A value that does not parse
            // is not caught here and ends the reload.
            int partnerId = Integer.parseInt(row.get("PARTNER_ID").toString());
            Partner partner = _partnersByID.get( partnerId );
            if ( partner == null )
                continue;
            
            ContentType contentType;
            try
            {
                // NumberFormatException is an IllegalArgumentException, so a non-integer content
                // type ID is logged and skipped, the same way as an unknown one.
                contentType = ContentType.fromId( Integer.parseInt(row.get( "CONTENT_TYPE_ID" ).toString()) );
            }
            catch ( IllegalArgumentException exception )
            {
                LOGGER.error(
                    "Partner " + partnerId + " is authorized for invalid content type " + row.get("CONTENT_TYPE_ID") + "; skipping ..."
                );
                continue;
            }
            
            partner.authorize( contentType );
        }
    }
    
    private static void loadPartnerSubnetAuth()
    {
        List<Map<String, Object>> rows = jdbcTemplate.queryForList(
            "select partner_id, prefix, prefix_length from partner p join partner_subnet_auth psa on p.id = psa.partner_id"
        );
        
        for ( Map<String, Object> row : rows )
        {
            int id = ((BigDecimal)row.get( "PARTNER_ID" )).intValue();
            Partner partner = _partnersByID.get( id );
            if ( partner == null )
                continue;
            
            String prefix = (String)row.get( "PREFIX" );
            int prefixLength = ((BigDecimal)row.get( "PREFIX_LENGTH" )).intValue();
            Subnet subnet;
            try
            {
                // Subnets that the Subnet constructor rejects are logged and skipped, and the
                // partner keeps its other subnets.
                subnet = new Subnet( prefix, prefixLength );
            }
            catch ( IllegalArgumentException exception )
            {
                LOGGER.error(
                    "Partner " + id + " is authorized for invalid subnet prefix " + prefix + "; skipping ..."
                );
                continue;
            }
            partner.authorize( subnet );
        }
    }
    
    private static void loadPartnerIndexAuth()
    {
        List<Map<String, Object>> rows = jdbcTemplate.queryForList(
            "select partner_id, index_name, index_dir, is_distinct from partner p join partner_index_auth pia on p.id = pia.partner_id"
        );
        
        for ( Map<String, Object> row : rows )
        {
            int id = ((BigDecimal)row.get( "PARTNER_ID" )).intValue();
            Partner partner = _partnersByID.get( id );
            if ( partner == null )
                continue;
            
            String indexName = (String)row.get( "INDEX_NAME" );
            String indexDir = (String)row.get( "INDEX_DIR" );
            // Only "Y" in either case counts as distinct, and any other value means not distinct.
            boolean isDistinct = "Y".equalsIgnoreCase(row.get("IS_DISTINCT").toString());
            
            // Each row becomes a separate spec holding a single index name, so a partner with
            // several rows is authorized several times.
            PartnerContentSpec spec = new PartnerContentSpec( indexDir, isDistinct, new String[] { indexName } );
            partner.authorize( spec );
        }
    }
    
	private static void loadPartnerDomainAuth()
    {
		// The ID is declared outside the try so the warning can name the partner from the last row
		// read.
		int id = 0;
		try
		{
	        List<Map<String, Object>> rows = jdbcTemplate.queryForList(
	        	"select partner_id, site_url from partner p join partner_site_auth psa on p.id = psa.partner_id"
	        );
	        
	        for ( Map<String, Object> row : rows )
	        {
	            id = ((BigDecimal)row.get( "PARTNER_ID" )).intValue();
	            Partner partner = _partnersByID.get( id );
	            if ( partner == null )
	                continue;
	            
	            String urlPrefix = (String)row.get( "SITE_URL" );
				partner.setUrlPrefix( urlPrefix );
	        }
		}
		catch ( Exception exception )
		{
			LOGGER.warn( "Could not build domain prefix for partner:"+id, exception );
		}
    }

    /**
     * Configure crawler threads and wait parameter for the crawler
     */
    private static void loadPartnerCrawlConfiguration()
    {
        // Only partners with is_active = '1' are configured. The row mapper is used only for its
        // effects and returns null, so the list that query returns is not used.
        jdbcTemplate.query (
                "select p.id, pcc.num_threads, pcc.fetch_wait from partner p join partner_cm_crawler pcc on p.id = pcc.partner_id where p.is_active = '1'",
                new ParameterizedRowMapper<Object>()
        {
            public Object mapRow (ResultSet rs, int rowNum) throws SQLException
            {
                // This loader reads columns through ResultSet.getInt by lower-case name, not
                // through BigDecimal map values.
                Partner partner = _partnersByID.get ( rs.getInt ("id"));
                if (partner == null)
                    return null;

                partner.setCrawlerFetchInterval(rs.getInt("fetch_wait"));
                partner.setCrawlerThreadCount(rs.getInt("num_threads"));
                return null;
            }
        });
    }

}
