package com.selrilin.util;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

public class ConfigPropertiesExtractor {
     /** my logger */
    private static final Logger LOGGER = Logger.getLogger(ConfigPropertiesExtractor.class);

    //default ctor
    public ConfigPropertiesExtractor() {
        /** noop */
    }
    
    public void setConfigDir(String configDir) {
        // This changes the process-wide Config directory and has no effect while the maindir
        // property is set.
        Config.setConfigDir(configDir);
    }
    
    /**
     * Returns all properties across all 'cf' files in config dir
     * properties will be prefixed by app name ex: cumulus.selftest.senturl
     * @return map of properties
     * @throws Exception
     */
    public Map<String, String> getProperties() throws Exception {
        Map<String, String> props = new HashMap<String, String>();
        File configDir = new File(Config.getConfigDir());
        if (!configDir.exists() || !configDir.isDirectory()) {
            LOGGER.error("Config dir:["+configDir.getAbsolutePath()+"] does not exist or is not a directory");
            return props;
        }
        File cfFiles[] = configDir.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                return pathname.getName().endsWith(".cf");
            }
        });

        for (File cfFile : cfFiles) {
            //cumulus.cf will result in prefix "cumulus"
            String prefix = FilenameUtils.getBaseName(cfFile.getName());
            // This goes through getConfig, so each module is cached. With use_dbconfig on,
            // non-bootstrap modules come from the database instead of this file.
            Map<String, String> cfProps = Config.getConfig(prefix).getAll();
            for (Map.Entry<String, String> entry : cfProps.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Example: senturl in cumulus.cf becomes cumulus.senturl.
                props.put(prefix+"."+key, value);
            }
        }

        return props;
    }
}
