package com.selrilin.api.domain;

import com.selrilin.contentbuckets.ContentType;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Usage {
    /**
     * Each result maps to a one-letter code stored in the database. Changing a code breaks reading
     * rows already written.
     */
    public enum Result {
        INVALID("i"), ERROR("e"), OK("o");

        private String _databaseCode;

        private Result(String databaseCode) {
            _databaseCode = databaseCode;
        }

        public String getDatabaseCode() {
            return _databaseCode;
        }
    }

    public static final String UNKNOWN_QUERY = "?";
    private final ServiceType _serviceType;
    private final Partner _partner;
    private String _query;
    private final Result _result;
    private Boolean _isHealthRelated;
    private Timestamp _usageTime;
    private final Map<ContentType, Integer> _contentTypeUsage = new HashMap<ContentType, Integer>();

    /**
     * Constructs a {@link Usage} object using the current time.
     * {@link #getContentTypeUsage()} will be empty.
     *
     * @param serviceType
     * @param partner
     * @param query       if <code>result</code> is <code>Result.OK</code>,
     *                    must be non-null
     * @param result
     * @param isHealthRelated
     */
    public Usage(final ServiceType serviceType, final Partner partner, final String query, final Result result, final Boolean isHealthRelated) {
        this(serviceType, partner, query, result, isHealthRelated, new Timestamp(System.currentTimeMillis()));
    }

    /**
     * Constructs a {@link Usage} object using the current time.
     * contentTypeUsage gives, for each entry, the number of times that
     * that content type was used. It must be non-null and every count
     * must be >= 0
     *
     * @param serviceType
     * @param partner
     * @param query       if <code>result</code> is <code>Result.OK</code>,
     *                    must be non-null
     * @param result
     * @param isHealthRelated
     * @param contentTypeUsage
     */
    public Usage(final ServiceType serviceType, final Partner partner, final String query, final Result result, final Boolean isHealthRelated,
                 final Map<ContentType, Integer> contentTypeUsage) {
        this(serviceType, partner, query, result, isHealthRelated, contentTypeUsage, new Timestamp(System.currentTimeMillis()));
    }

    /**
     * Constructs a {@link Usage} object using the exact time given.
     * {@link #getContentTypeUsage()} will be empty.
     *
     * @param serviceType
     * @param partner
     * @param query       if <code>result</code> is <code>Result.OK</code>,
     *                    must be non-null
     * @param result
     * @param isHealthRelated
     * @param usageTime
     */
    public Usage(final ServiceType serviceType, final Partner partner, final String query, final Result result, final Boolean isHealthRelated, final Timestamp usageTime) {
        this(serviceType, partner, query, result, isHealthRelated, Collections.<ContentType, Integer>emptyMap(), usageTime);
    }

    public Usage(final ServiceType serviceType, final Partner partner, final String query, final Result result, final Boolean isHealthRelated, final Map<ContentType, Integer> contentTypeUsage, final Timestamp usageTime) {
        if (serviceType == null) {
            throw new IllegalArgumentException("serviceType may not be null");
        }
        // The result check must run before the query and isHealthRelated checks below, which call
        // result.equals().
        if (result == null) {
            throw new IllegalArgumentException("result may not be null");
        }
        if (partner == null) {
            throw new IllegalArgumentException("partner may not be null");
        }
        if (usageTime == null) {
            throw new IllegalArgumentException("usageTime may not be null");
        }
        // Only OK requires a query and a health flag. INVALID and ERROR usages may carry null for
        // both.
        if (query == null && result.equals(Result.OK)) {
            throw new IllegalArgumentException("If query is null, result must not be " + Result.OK);
        }
        if (isHealthRelated == null && result.equals(Result.OK)) {
            throw new IllegalArgumentException("If isHealthRelated is null, result must not be " + Result.OK);
        }
        if (contentTypeUsage == null) {
            throw new IllegalArgumentException("contentTypeUsage may not be null");
        }
        // Sanity check
        for (final Map.Entry<ContentType, Integer> entry : contentTypeUsage.entrySet()) {
            // Unboxing a null count throws NullPointerException rather than
            // IllegalArgumentException. A zero count is allowed.
            if (entry.getValue() < 0) {
                throw new IllegalArgumentException("Content type " + entry.getKey() + " has usage count " + entry.getValue() + ", but usage count must be >= 0");
            }
        }

        _partner = partner;
        _serviceType = serviceType;
        _result = result;
        _query = query;
        _isHealthRelated = isHealthRelated;
        _usageTime = usageTime;
        // Copies the entries, so the immutable empty map passed by the Timestamp-only constructor
        // never becomes the stored map. Later changes to the caller's map have no effect.
        _contentTypeUsage.putAll(contentTypeUsage);
    }

    public ServiceType getServiceType() {
        return _serviceType;
    }

    public Partner getPartner() {
        return _partner;
    }

    public String getQuery() {
        return _query;
    }

    public Result getResult() {
        return _result;
    }

    public Boolean getIsHealthRelated() {
        return _isHealthRelated;
    }

    public Timestamp getUsageTime() {
        return _usageTime;
    }

    public Map<ContentType, Integer> getContentTypeUsage() {
        // Returns the internal map itself, so changes made through it are visible to every holder
        // of this Usage.
        return _contentTypeUsage;
    }
}
