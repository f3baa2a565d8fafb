package no.dravivio.common.config;

import java.util.Properties;

import no.dravivio.common.as.ApplicationRunner;

/**
 * File names of configuration files.
 */
public final class ConfigurationFileUtil {

    private ConfigurationFileUtil() {
    }

    /**
     * @param fileName the file name
     * @param rootDir the folder, null for the profile's Config.RootDir (default ../res/config/)
     * @return the path of the file in the folder
     */
    public static String getFullFileName(String fileName, String rootDir) {
        if (rootDir == null) {
            Properties profile = ApplicationRunner.getCurrentProfile();
            // No current profile means the default root.
            rootDir = profile == null ? ConfigManagerImpl.DEFAULT_ROOT
                : profile.getProperty("Config.RootDir", ConfigManagerImpl.DEFAULT_ROOT);
        }
        // E.g. "conf" and "a.xml" give "conf/a.xml". A root already ending in "/" is used as
        // given.
        if (!rootDir.endsWith("/")) {
            rootDir = rootDir + "/";
        }
        return rootDir + fileName;
    }
}
