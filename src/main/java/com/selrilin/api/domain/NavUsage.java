/*
 * Mutable bean for one navigation event, holding page, link and content data plus timing, session
 * and event fields. Each field is public and also has a getter and setter pair, which lets Commons
 * BeanUtils fill it by property name. The two methods named NavUsage have a void return, so Java
 * treats them as ordinary methods, not constructors. An instance is made with the default
 * constructor and then filled by calling one of them: the map form sets any bean property by name,
 * the other sets a fixed set of fields.
 */
package com.selrilin.api.domain;

import java.sql.Timestamp;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;

public class NavUsage {

    // Page data
    public int pageId;
    public String pageUrl;
    public String k1;
    public int pagePartnerId;

    // Link data
    public int linkId;
    public String linkName;
    public String linkImuid;
    public String linkText;
    public String linkStyGroup;
    public String linkPosition;

    // Content data
    public int contentPartnerId;
    public String contentName;
    public String contentImuid;
    public String contentText;
    public String contentStyGroup;
    public String contentPosition;
    public String contentUrl;

    // Nav data
    public Long deltaTime;
    public String userAgent;
    public String sessionId;
    /**
     * Both NavUsage methods set this first, so a map entry named usageTime would overwrite the
     * timestamp passed in.
     */
    public Timestamp usageTime;
    public Long paramNum;
    public String paramStr;
    public String eventType;

    private static final Logger log = Logger.getLogger(NavUsage.class);

    /**
     * Sets the usage time and then each property named in the map; stops at the first
     * property that cannot be set.
     */
	public void NavUsage(final Timestamp usageTime, final Map<String, Object> keys) {
        this.usageTime = usageTime;

        // These are declared outside the loop so the catch block can log the entry that failed;
        // entries set before it keep their new values.
        String key = "";
        Object value = null;
        try {
            // A null map throws here and is caught, which leaves only usageTime set and logs an
            // empty key; the order of entries, and so which ones get set before a failure, follows
            // the map implementation.
            for (Map.Entry<String, Object> entry : keys.entrySet()) {
                key = entry.getKey();
                value = entry.getValue();
                // BeanUtils finds the setter from the property name and converts the value to its
                // parameter type, so a String "42" can fill the int pageId.
                BeanUtils.setProperty(this, entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            // Only the key and value are logged; the exception itself is dropped.
            log.error("SUCH SUCH PROPERTY! " + key + " ATTEMPED VALUE OF " + value);
        }
    }

    /**
     * Only the listed fields are assigned: partnerId goes to pagePartnerId and linkStyGroup is the
     * only link field, so every other field keeps whatever value the instance already held.
     */
    public void NavUsage(final Timestamp usageTime, final Long deltaTime, final int partnerId, final String sessionId, final String userAgent,
                         final String eventType, final String pageUrl, final String k1, final String linkStyGroup, final Long paramNum,
                         final String paramStr) {
        this.usageTime = usageTime;
        this.deltaTime = deltaTime;
        this.pagePartnerId = partnerId;
        this.sessionId = sessionId;
        this.userAgent = userAgent;
        this.eventType = eventType;
        this.pageUrl = pageUrl;
        this.k1 = k1;
        this.linkStyGroup = linkStyGroup;        
        this.paramNum = paramNum;
        this.paramStr = paramStr;
    }

    /**
     * These getter and setter pairs make each field a bean property, and the map form of NavUsage
     * relies on them when it sets values by name through BeanUtils.
     */
    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getK1() {
        return k1;
    }

    public void setK1(String k1) {
        this.k1 = k1;
    }

    public int getPagePartnerId() {
        return pagePartnerId;
    }

    public void setPagePartnerId(int pagePartnerId) {
        this.pagePartnerId = pagePartnerId;
    }

    public int getLinkId() {
        return linkId;
    }

    public void setLinkId(int linkId) {
        this.linkId = linkId;
    }

    public String getLinkName() {
        return linkName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    public String getLinkImuid() {
        return linkImuid;
    }

    public void setLinkImuid(String linkImuid) {
        this.linkImuid = linkImuid;
    }

    public String getLinkText() {
        return linkText;
    }

    public void setLinkText(String linkText) {
        this.linkText = linkText;
    }

    public String getLinkStyGroup() {
        return linkStyGroup;
    }

    public void setLinkStyGroup(String linkStyGroup) {
        this.linkStyGroup = linkStyGroup;
    }

    public String getLinkPosition() {
        return linkPosition;
    }

    public void setLinkPosition(String linkPosition) {
        this.linkPosition = linkPosition;
    }

    public int getContentPartnerId() {
        return contentPartnerId;
    }

    public void setContentPartnerId(int contentPartnerId) {
        this.contentPartnerId = contentPartnerId;
    }

    public String getContentName() {
        return contentName;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public String getContentImuid() {
        return contentImuid;
    }

    public void setContentImuid(String contentImuid) {
        this.contentImuid = contentImuid;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public String getContentStyGroup() {
        return contentStyGroup;
    }

    public void setContentStyGroup(String contentStyGroup) {
        this.contentStyGroup = contentStyGroup;
    }

    public String getContentPosition() {
        return contentPosition;
    }

    public void setContentPosition(String contentPosition) {
        this.contentPosition = contentPosition;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public Long getDeltaTime() {
        return deltaTime;
    }

    public void setDeltaTime(Long deltaTime) {
        this.deltaTime = deltaTime;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public Timestamp getUsageTime() {
        return usageTime;
    }

    public void setUsageTime(Timestamp usageTime) {
        this.usageTime = usageTime;
    }

    public Long getParamNum() {
        return paramNum;
    }

    public void setParamNum(Long paramNum) {
        this.paramNum = paramNum;
    }

    public String getParamStr() {
        return paramStr;
    }

    public void setParamStr(String paramStr) {
        this.paramStr = paramStr;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }
}
