/*
 * Base for article records held as BeanUtils dynamic beans: subclasses supply article accessors
 * such as body, titles, URL, synonyms and summary, and register lists of field names that decide
 * how each field is treated when indexed. The three setters turn those lists into lookup maps that
 * the matching is...Field queries read. Each setter must run before its query, because the map
 * stays null until then and the lookup would throw a NullPointerException. getUrlPath derives the
 * top-level path segment from the subclass URL.
 */
package com.selrilin.lcpp.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaClass;

public abstract class ArticleDynaBean extends BasicDynaBean {

  protected ArticleDynaBean(DynaClass dynaClass) {
    super(dynaClass);
  }
  
  /**
   * Each call replaces the previous map instead of merging into it, and duplicate names collapse
   * to one entry; the storable and tokenizable setters work the same way.
   */
  protected void setIndexableFields(List<String> indexableFields) {
    indexableFieldsMap = new HashMap<String, Boolean>();
    for ( String indexableField : indexableFields ) {
      indexableFieldsMap.put(indexableField,Boolean.TRUE);
    }
  }

  protected void setStorableFields(List<String> storableFields) {
    storableFieldsMap = new HashMap<String, Boolean>();
    for ( String storableField : storableFields ) {
      storableFieldsMap.put(storableField,Boolean.TRUE);
    }
  }

  protected void setTokenizableFields(List<String> tokenizableFields) {
    tokenizableFieldsMap = new HashMap<String, Boolean>();
    for ( String tokenizableField : tokenizableFields ) {
      tokenizableFieldsMap.put(tokenizableField,Boolean.TRUE);
    }
  }

  public abstract String getBody();
  public abstract String getSectionTitle();
  public abstract String getDomainTitle();
  public abstract String getUrl();
  public abstract String[] getSynonyms();
  public abstract String getStemmedTitles();
  public abstract void setStemmedTitles(String stemmedTitles);
  public abstract void setSummary(String summary);
  public abstract String getSummary();
  public abstract String getContentId();
  public abstract String getContentType();

  /**
   * Answers false for any name never registered, including null, because Boolean.TRUE.equals
   * treats a missing entry as false instead of unboxing it.
   */
  public boolean isIndexableField(String field) {
    if ( Boolean.TRUE.equals(indexableFieldsMap.get(field)) ) {
      return true;
    }
    else {
      return false;
    }
  }

  public boolean isStorableField(String field) {
    if ( Boolean.TRUE.equals(storableFieldsMap.get(field)) ) {
      return true;
    }
    else {
      return false;
    }
  }

  public boolean isTokenizableField(String field) {
    if ( Boolean.TRUE.equals(tokenizableFieldsMap.get(field)) ) {
      return true;
    }
    else {
      return false;
    }
  }

  public String getUrlPath() {
    // Returns the first path segment of the URL:
    // e.g. input:  /NumberPosition_List/cat/dog.html
    //      output: NumberPosition_List
    String retVal = getUrl().replaceAll("^\\/","");
    // The first regex strips only one leading slash and this one cuts from the next slash to the
    // end, so a URL with no further slash is returned whole, while "//a/b" gives an empty string.
    retVal = retVal.replaceAll("\\/.*","");
    return retVal;
  }

  /**
   * Set of fields that will be searchable.
   */
  private Map<String,Boolean> indexableFieldsMap;

  /**
   * Set of fields that will be stored in the index.
   * 
   * These will be returned from queries.
   */
  private Map<String,Boolean> storableFieldsMap;

  /**
   * Set of fields that will be tokenized.
   */
  private Map<String,Boolean> tokenizableFieldsMap;
}
