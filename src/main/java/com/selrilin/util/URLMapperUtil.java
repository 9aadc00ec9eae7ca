/*
 * Fills a caller's Properties from a file whose path is read through Config, with
 * defaultPropertiesFileName passed alongside, and builds page-numbered URLs. load reports a
 * missing or unreadable file only as a warning, so the caller gets its Properties back unchanged
 * or partly filled, never an exception.
 */
package com.selrilin.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class URLMapperUtil {
   private static final Logger LOGGER =
               Logger.getLogger(URLMapperUtil.class);
   
   public static void load(Properties properties, 
            String configModuleName,
            String configValueName,
            String defaultPropertiesFileName) {
      String propertiesFileName =
            Config.getConfig(configModuleName).getValue(
                  configValueName, defaultPropertiesFileName);
      File propertiesFile = new File(propertiesFileName);
      // Without the file nothing is loaded, and properties keeps whatever entries it already held.
      if (propertiesFile.exists()) {
         try {
            InputStream stream = new FileInputStream(propertiesFile);
            try {
               properties.load(stream);
            } finally {
               // Closing in finally releases the stream even when load throws an IOException.
               IOUtil.close(stream);
            }
         } catch(IOException e) {
            LOGGER.warn("Couldn't load properties file " +
                  propertiesFileName + "; " +
                  "won't be able to prettify URLs ...", e);
         }
      } else {
         LOGGER.warn("Properties file " + propertiesFileName +
               " doesn't exist; " + 
               "won't be able to prettify URLs ...");
      }
   }
   
   public static String getPageUrl(String seoUrl, int pageNumber) {
      // Page 1 is the bare URL. Any other number, including zero or a negative, is appended as a
      // path segment, e.g. "/x" with 3 gives "/x/3".
      if (pageNumber == 1) {
         return seoUrl;
      } else {
         return seoUrl + "/" + pageNumber;
      }
   }
}
