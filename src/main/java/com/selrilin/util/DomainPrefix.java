package com.selrilin.util;

import com.selrilin.util.db.DBConnectionManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

public class DomainPrefix {

    /** my logger */
    private static final Logger LOGGER = Logger.getLogger(DomainPrefix.class);

    //default ctor
    public DomainPrefix() {
        /** noop */
    }

    public static String prefixDomain(int partnerId) {
        String prefix = "";
        try {

            JdbcTemplate jdbcTemplate = new JdbcTemplate(DBConnectionManager.getDataSource());
            List<Map<String, Object>> rows = jdbcTemplate.queryForList("select site_url from partner_site_auth where partner_id=?",
                    new Object[]{partnerId});

            // only the first row is used
            Iterator<Map<String, Object>> iterator = rows.iterator();
            if (iterator.hasNext()) {
                Map<String, Object> row = iterator.next();

                // Spring's row maps ignore key case, so "SITE_URL" matches the site_url column. A
                // null value becomes "".
                prefix = ObjectUtils.toString(row.get("SITE_URL"));

            }

        }
        catch (Exception e) {
             // Any failure is logged with its cause, and the caller gets "" just as when no row
             // matches.
             LOGGER.warn("Could not build domain prefix for partner:" + partnerId, e);
        }
        return prefix;
    }

}
