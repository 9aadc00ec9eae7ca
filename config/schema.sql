-- Tables that the library's SQL reads. PostgreSQL; NUMERIC where the code reads BigDecimal.
CREATE TABLE IF NOT EXISTS partner (id NUMERIC PRIMARY KEY, uuid VARCHAR(64), name VARCHAR(100), is_active CHAR(1));
CREATE TABLE IF NOT EXISTS partner_path (partner_id NUMERIC, host_name VARCHAR(200), environment VARCHAR(20), linktype VARCHAR(40));
CREATE TABLE IF NOT EXISTS partner_service_auth (partner_id NUMERIC, service_type VARCHAR(20));
CREATE TABLE IF NOT EXISTS partner_content_auth (partner_id NUMERIC, content_type_id NUMERIC);
CREATE TABLE IF NOT EXISTS partner_subnet_auth (partner_id NUMERIC, prefix VARCHAR(40), prefix_length NUMERIC);
CREATE TABLE IF NOT EXISTS partner_index_auth (partner_id NUMERIC, index_name VARCHAR(100), index_dir VARCHAR(200), is_distinct CHAR(1));
CREATE TABLE IF NOT EXISTS partner_site_auth (partner_id NUMERIC, site_url VARCHAR(200));
CREATE TABLE IF NOT EXISTS article_type (id NUMERIC PRIMARY KEY, name VARCHAR(40));
CREATE TABLE IF NOT EXISTS partner_healthlink_auth (partner_id NUMERIC, article_type_id NUMERIC, article_type_link_order NUMERIC);
CREATE TABLE IF NOT EXISTS partner_cm_crawler (partner_id NUMERIC, num_threads NUMERIC, fetch_wait NUMERIC);
CREATE TABLE IF NOT EXISTS healthlink_doctypes (id NUMERIC PRIMARY KEY, doctype_name VARCHAR(40));
CREATE TABLE IF NOT EXISTS healthlink_partner_info (partner_id NUMERIC, doctype_id NUMERIC);
CREATE TABLE IF NOT EXISTS service_type (service_type VARCHAR(20) PRIMARY KEY);
CREATE TABLE IF NOT EXISTS config (module VARCHAR(100), environment VARCHAR(20), key VARCHAR(200), value VARCHAR(2000));
CREATE TABLE IF NOT EXISTS exclusive_lock (lock_name VARCHAR(200) UNIQUE, host VARCHAR(200), acquired_time TIMESTAMP, expiration TIMESTAMP);
CREATE TABLE IF NOT EXISTS url_param_substitution (name VARCHAR(100), regex VARCHAR(400), replacement VARCHAR(400));
CREATE TABLE IF NOT EXISTS content_category (ud_id NUMERIC, cat_name VARCHAR(200), cat_code VARCHAR(100), cat_type VARCHAR(100));
