/*
 * Immutable record of one clear-gif hit, holding partner, category, payload and search term with a
 * timestamp.
 */
package com.selrilin.api.domain;

import java.sql.Timestamp;

public class ClearGifUsage {


    private final String partner;
    private final String category;
    private final String payload;
    private final String searchTerm;
    private final Timestamp timestamp;
    

    public ClearGifUsage(String partner, String category, String payload,String searchTerm) {
        // Stamps the current system time, taken when the object is built, and passes everything to
        // the full constructor so the assignments live in one place.
        this(partner, category, payload,searchTerm, new Timestamp(System.currentTimeMillis()));
    }

    public ClearGifUsage(String partner, String category, String payload,String searchTerm, Timestamp timestamp) {
        this.partner = partner;
        this.category = category;
        this.payload = payload;
        this.searchTerm = searchTerm;
        this.timestamp = timestamp;        
    }


    public String getPartner() {
        return partner;
    }


    public String getCategory() {
        return category;
    }


    public String getPayload() {
        return payload;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

}
