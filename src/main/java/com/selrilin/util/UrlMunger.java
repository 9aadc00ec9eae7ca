package com.selrilin.util;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.solr.common.SolrDocument;

/**
 * UrlMunger is a mungy class with static methods and constants which are used by 
 * multiple solr implementations - search and browse, autocomplete
 */
public class UrlMunger { 

   public static int DEFAULT_MAX_SEARCH_RESULTS = 300;
   public static final String SOURCE_NAME_FIELD_NAME = "sourcename";
   public static final String HL_CMS = "hlcms";
   public static String[] HEALTHLINE_CONTENT_SOURCE_FQ = {"partnerid:28","sourcename:hlcms OR sourcename:adam OR sourcename:gale OR sourcename:gold OR sourcename:natstandard OR sourcename:ahfs OR sourcename:healthday" };
   public static final String CONTENT_TYPE_FIELD_NAME = "contenttype";
   public static final String EXPERT_COLUMN_CFURL_FIELD_NAME = "expertcolumn_cfurl";
   public static final String EXPERT_COLUMN_NID_FIELD_NAME = "expertcolumn_nid";
   public static final String EXPERT_ARTICLE_TOPICS_FIELD_NAME = "topics";
   
   public static final String SUBPAGE_ARTICLE_TYPE = "subpage";
   public static final String LC_ARTICLE_TYPE = "health";
   public  static final String FEATURED_ARTICLE_TYPE = "healthfeature";
   public  static final String RECIPE_ARTICLE_TYPE = "recipe";
   public  static final String EXPERT_ARTICLE_TYPE = "expert_article";
   public  static final String EXPERT_COLUMN_TYPE = "expert_column";
   public  static final String NUTRITION_CATEGORY_TYPE = "nutrition_category";
   public  static final String HL_TOPIC_CENTER_TYPE = "topic_center";
   public  static final String VIDEO_BRIGHTCOVE_TYPE = "video_brightcove";
   public  static final String HL_NEWS_ARTICLE_TYPE = "newsarticles";
   public  static final String BODYMAP_TYPE = "bodymap";

   public static final String healthBlogs = "health-blogs";
   public static final String healthRecipes = "health-recipes";
   public static final String healthNutrition = "health-nutrition";
   public static final String healthFeature = "health-feature";
   public  static final String HEALTH_FEATURE = "health-feature";
   public static final String HEALTH = "health";
   public static final String SLIDESHOW_ARTICLE_TYPE = "health-slideshow";
   public static final String SLIDESHOW_ARTICLE = "slideshow";
   public static final String SLIDESHOWS = "slideshows";
   public static final String HEALTH_RECIPES = "health-recipes";
   public static final String HEALTHY_RECIPES = "healthy-recipes";
   public static final String HEALTH_NUTRITION = "health-nutrition";
   public static final String HEALTH_BLOGS = "health-blogs";
   public static final String HEALTH_EXPERTS = "health-experts";
   public static final String HEALTH_NEWS = "health-news";
   public static final String HEALTH_POPULAR_NEWS = "health-popular-news";
   public static final String SOLR_DISMAX_QUERY_PARSER = "edismax";
   public static final String SOLR_SELECT_REQUEST_HANDLER="";
   public static final String HL_ORIGINAL = "original";   // sourceName for original articles
   public static final String HEALTH_ASSESSMENTS = "health-assessments";
   
 

   /**
    * Isolates URL processing at the document level for the particular business rules
    * that must be followed at the article level
    * @param doc
    * @return url
    * 
    */
   
   public static String processURL(SolrDocument doc) { 

      // Builds the site path from the url, cmsurl, sourcename and contenttype fields. Every branch
      // ends in validateURL, so its prefix rewrites apply to all content types.
      String resultURL = null; 
      String sourceName = (String)doc.getFieldValue(SOURCE_NAME_FIELD_NAME);
      String contenttype = (String)doc.getFieldValue(CONTENT_TYPE_FIELD_NAME);  
      String url = (String)doc.getFieldValue("url");
      //    [/health/Medications/Anesthetics_General_and_Local_Anesthetics, null]
      String cmsUrl   = ""; 
      // cmsurl may be stored as a list, whose first element is used, or as a single string. Any
      // other value leaves it empty.
      Object urlObj = doc.getFieldValue("cmsurl");
      // [health-blogs__Gluten-Free-Diet-Checklist, null]
      if (urlObj instanceof ArrayList) {
         cmsUrl = (String) ((ArrayList) urlObj).get(0);
      } 
      else if (urlObj instanceof String) {
         cmsUrl = (String) urlObj;
      }
      
      // Stored CMS keys use "__" for "/", so "health-blogs__Gluten-Free-Diet-Checklist" becomes
      // "health-blogs/Gluten-Free-Diet-Checklist".
      cmsUrl = cmsUrl.replaceAll("__", "/"); 

      // 5 minute video content has url field which is correct. The cmsurl is a dummy
      // Same coding for now.  different semantics on hl.bc.usedPromoImage
      // TODO refactor
      if (StringUtils.isNotEmpty(sourceName)) {
         // For these video sources the url field replaces the dummy cmsurl before the content
         // type rules run.
         if ("5min".equals(sourceName) || "vpvideo".equals(sourceName)) {
               cmsUrl = url;
         }
      }
      // NOTE, BrightCove URLs need to be prettied up after the rest of the "what is URL" analysis?


      if (SUBPAGE_ARTICLE_TYPE.equals(contenttype)) {
         // take the url and replace __ with /
         // example url Behcets_Disease__Introduction becomes /health/Behcets_Disease/Introduction
         url = "/health/" + url.replaceAll("__", "/");
      } 
      else if (FEATURED_ARTICLE_TYPE.equals(contenttype)) {
         String subtype = (String) doc.getFieldValue("subtype");
         // A url without "__" is used as it is under /health/, unless the subtype is "hrl". All
         // others use the converted cmsurl.
         if (!url.contains("__") && !"hrl".equals(subtype)) {
            // these do not have cmsurls
            url = "/health/" + url;
         } else {
            url = "/health/" + cmsUrl; 
         }
      } else if (EXPERT_ARTICLE_TYPE.equals(contenttype) || EXPERT_COLUMN_TYPE.equals(contenttype)) {
         // these contenttypes should be health-blogs
         url = "/health-blogs/" + cmsUrl;
      } else if (SLIDESHOW_ARTICLE.equals(contenttype)) {
         // prefix /health-slideshow/ if the URL doesn't already start with /slideshow
         if (!url.startsWith("/slideshow")) {
            // A url that already starts with "/slideshow" is left for validateURL, which rewrites
            // that prefix to "/health-slideshow". Both routes therefore end in the same section.
            url = "/health-slideshow/" + url;
         }
      } else if (HL_TOPIC_CENTER_TYPE.equals(contenttype)) {
         // Turns "health-x/..." into "health/x/..."; validateURL adds the leading slash. Any other
         // cmsurl leaves url unchanged.
         if (cmsUrl.startsWith("health-")) {
            url = cmsUrl.replaceFirst("health-", "health/");
         }
      } else if (HL_NEWS_ARTICLE_TYPE.equals(contenttype)) {
         // Only a url that begins with "health-news" and no slash is left as it is. Any other url
         // gets the "/health-news/" prefix.
         if (!url.startsWith(HEALTH_NEWS)) {
            url = "/health-news/" + url;
         }
      } else {

         // default URL inherited from content field
      }  
      resultURL = validateURL(url); 
      return resultURL;
   }


   /**
    * Does any enhancement on the URL after its been formed.  Becomes the spot where to put same pretty rules
    * @param uri URL as pulled from the Solr document
    * @return optimized URL
    */
   private static String validateURL(String uri) {  
      String result = null; 
      // Null or empty input gives "", never null.
      if (StringUtils.isEmpty(uri)) {
         return ""; 
      }
      if (!uri.startsWith("/") && !uri.startsWith("http://") && !uri.startsWith("https://")) {
         uri = "/" + uri;
      } else if (uri.startsWith("//"))  {
         // Replaces every "//" in the string, not just the leading one.
         uri = uri.replaceAll("//", "/");
      }

      // The branches are exclusive, so only the first matching prefix applies, and only the leading
      // prefix is rewritten, e.g. "/recipe/x" becomes "/health-recipes/x".
      if (uri.startsWith("/slideshow")) {
         result = uri.replaceFirst("/slideshow", "/health-slideshow");
      } else if (uri.startsWith("/recipe")) {
         result = uri.replaceFirst("/recipe", "/health-recipes");
      } else if (uri.startsWith("/nutrition_category")) {
         result = uri.replaceFirst("/nutrition_category", "/health-nutrition");
      } else if (uri.startsWith("/healthfeature")) {
         result = uri.replaceFirst("/healthfeature", "/health");
      } else if (uri.startsWith("/health-experts")) {
         result = uri.replaceFirst("/health-experts", "/health-blogs");
      } else {
         result = uri;
      }
      return result;
   }
   
    
  
      
   }
