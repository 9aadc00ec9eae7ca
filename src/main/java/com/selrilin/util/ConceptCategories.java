package com.selrilin.util;

import com.selrilin.util.db.DBConnectionManager;
import com.selrilin.util.db.JDBCUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that will retrieve the concept categories
 */
public class ConceptCategories {
	private static final Logger logger = LoggerFactory.getLogger(ConceptCategories.class);
	
	/**
	 * Static, so all instances share one cache. The first lookup that finds it empty fills it.
	 */
	private static final Map<Integer, CCEntry> ud_idToCatMap = new HashMap<Integer, CCEntry>();
	private static final Map<String, Integer> codeToIdCatMap = new HashMap<String, Integer>();
	private static final Map<String, List<CCEntry>> typeToCatMap = new HashMap<String, List<CCEntry>>();

	public ConceptCategories() {
		super();
	}

	public CCEntry getCategoryInfo(Integer categoryId) {
		return getUd_idToCatMap().get(categoryId);
	}
	
	public Integer getCatIdByName(String catName) {
		return getCodeToIdCatMap().get(catName);
	}
	
	public List<CCEntry> getCategories() {
		// A new list each call, but the entries in it are shared with the cache.
		return new ArrayList<CCEntry>(getUd_idToCatMap().values());
	}
	
	public List<CCEntry> getCategories(final String categoryType) {
		// Loads first, like the other lookups. The list returned is a copy; null for an unknown
		// type.
		getUd_idToCatMap();
		final List<CCEntry> copy = typeToCatMap.get(categoryType);
		return copy == null ? null : new ArrayList<CCEntry>(copy);
	}
	
	private Map<Integer, CCEntry> getUd_idToCatMap() {
		// An empty table or a failed load leaves the map empty, so every later lookup queries the
		// database again. The class lock lets only one thread load, and the others wait for it.
		synchronized (ConceptCategories.class) {
			if (ud_idToCatMap.size() == 0) {
				loadCategories();
			}
		}
		return ud_idToCatMap;
	}
	
	private Map<String, Integer> getCodeToIdCatMap() {
		synchronized (ConceptCategories.class) {
			if (codeToIdCatMap.size() == 0) {
				loadCategories();
			}
		}
		return codeToIdCatMap;
	}
	
	/**
	 * Adds to the maps, which are empty when it is called. If reading fails midway, the maps are
	 * cleared again, so the next lookup reloads.
	 */
	private void loadCategories() {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		String sql = "select ud_id, cat_name, cat_code, cat_type from content_category ";
		try {
			conn = DBConnectionManager.getConnection();
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				// Save in a list object 
				CCEntry categoryInfo = new CCEntry();
				// JDBC getInt reads a NULL ud_id as 0.
				categoryInfo.setUd_id(rs.getInt("UD_ID"));
				categoryInfo.setCat_name(rs.getString("CAT_NAME"));
				categoryInfo.setCat_code(rs.getString("CAT_CODE"));
				// Where two rows share a code, the later row's id wins in the code map.
				categoryInfo.setCat_type(rs.getString("CAT_TYPE"));
				// save the category information in 3 different maps to improve performance
				// ud_id to CC object
				ud_idToCatMap.put(categoryInfo.getUd_id(), categoryInfo);
				// code to ud_id map
				codeToIdCatMap.put(categoryInfo.getCat_code(), categoryInfo.getUd_id());
				// category type to CCEntry map
				List<CCEntry> catTypes = typeToCatMap.get(categoryInfo.getCat_type());
				// Rows are grouped per category type in query order.
				if (catTypes == null) {
					List<CCEntry> newCatTypesList = new ArrayList<CCEntry>();
					newCatTypesList.add(categoryInfo);
					typeToCatMap.put(categoryInfo.getCat_type(), newCatTypesList);
				} else {
					// entry already exists. Add this 
					catTypes.add(categoryInfo);
				}
			}
		} catch (Exception e) {
			// Errors are logged, not thrown. Callers then get null or an empty list.
			logger.error("Error getting category info from content_category table", e);
			ud_idToCatMap.clear();
			codeToIdCatMap.clear();
			typeToCatMap.clear();
		} finally {
			// Runs on success and on failure.
			JDBCUtil.close(rs, ps, conn);
		}
	}

	/**
	 * An inner class, not static, so every entry keeps a reference to the ConceptCategories
	 * instance that made it.
	 */
	public class CCEntry {
		private Integer ud_id;
		private String cat_name;
		private String cat_code;
		private String cat_type;
		/**
		 * @return the ud_id
		 */
		public Integer getUd_id() {
			return ud_id;
		}
		/**
		 * @param ud_id the ud_id to set
		 */
		public void setUd_id(Integer ud_id) {
			this.ud_id = ud_id;
		}
		/**
		 * @return the cat_name
		 */
		public String getCat_name() {
			return cat_name;
		}
		/**
		 * @param cat_name the cat_name to set
		 */
		public void setCat_name(String cat_name) {
			this.cat_name = cat_name;
		}
		/**
		 * @return the cat_code
		 */
		public String getCat_code() {
			return cat_code;
		}
		/**
		 * @param cat_code the cat_code to set
		 */
		public void setCat_code(String cat_code) {
			this.cat_code = cat_code;
		}
		/**
		 * @return the cat_type
		 */
		public String getCat_type() {
			return cat_type;
		}
		/**
		 * @param cat_type the cat_type to set
		 */
		public void setCat_type(String cat_type) {
			this.cat_type = cat_type;
		} 
	}
	
}
