/*
 * Compares the codes of the ServiceType enum with database tables and reports differences on
 * standard output. main checks the service_type and partner_service_auth tables through the main
 * data source, then checks service_type again through the logging data source. Each check prints a
 * header before the first missing code, then one code per line, or a success line when nothing is
 * missing.
 */
package com.selrilin.api.tool;

import com.selrilin.api.domain.ServiceType;
import com.selrilin.util.db.DBConnectionManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * A development tool to check {@link ServiceType} and service-type
 * tables for consistency.
 */
public class ServiceTypeChecker {

	public static void main(String[] args) throws Exception {
		System.out.println("Checking service_type and partner_service_auth tables in the main database schema...");
		checkServiceTypeTable(DBConnectionManager.getDataSource());
		checkPartnerServiceAuthTable(DBConnectionManager.getDataSource());
		
		System.out.println("Checking service_type table in the logging database schema...");
		checkServiceTypeTable(DBConnectionManager.getLoggingDataSource());
	}
	
	private static void checkServiceTypeTable(DataSource ds) throws SQLException {
		JdbcTemplate jdbcTemplate = new JdbcTemplate(ds);
		int missedCount = 0;
		final Set<String> serviceTypeSetFromDB = new HashSet<String>();
		// Loads every service_type value into a set with a single query, so each enum code is then
		// checked in memory; matching is exact and case-sensitive.
		jdbcTemplate.query("select service_type from service_type", (Object[])null, new RowCallbackHandler() {
			@Override
			public void processRow(ResultSet rs) throws SQLException {
				serviceTypeSetFromDB.add(rs.getString("service_type"));
			}});
		for (ServiceType st : ServiceType.values()) {
			String dbcode = st.getDatabaseCode();
			if ( ! serviceTypeSetFromDB.contains(dbcode)) {
				// The header prints only while missedCount is still zero, so it appears once, just
				// before the first missing code.
				if (missedCount == 0) System.out.printf("One or more entries missing from the service_type table.\n");
				missedCount++;
				System.out.printf("%s\n", dbcode);
			}
		}
		if (missedCount == 0) System.out.printf("Good! All service type codes are in the service_type table.\n");
	}
	private static void checkPartnerServiceAuthTable(DataSource ds) throws SQLException {
		JdbcTemplate jdbcTemplate = new JdbcTemplate(ds);
		int missedCount = 0;
		for (ServiceType st : ServiceType.values()) {
			String dbcode = st.getDatabaseCode();
			// Runs one count query per enum constant; a count of zero means no
			// partner_service_auth row references that code.
			int c = jdbcTemplate.queryForInt("select count(*) from partner_service_auth where service_type = ?", new Object[] {dbcode});
			if (c == 0) {
				if (missedCount == 0) System.out.printf("One or more service_type is not used from partner_service_auth table. Obsolete?\n");
				missedCount++;
				System.out.printf("%s\n", dbcode);
			}
		}
		if (missedCount == 0) System.out.printf("Good! All service type codes are used in the partner_service_auth table.\n");
	}
}
