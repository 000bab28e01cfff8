/*
 * Shared constants for installation: the names of the config, key store, license and package info
 * files, the temp-file prefixes, and the ordered names of the stored configuration entries.
 */
package emo.product.install;

public interface InstallConfig
{
    public static final String CONFIG_NAME = "Config";
    public static final String KEY_STORE_NAME = "Key.store";
    public static final String LICENSE_NAME = "License.lic";
    public static final String PACKAGE_INFO_NAME = "package.info";
    public static final String PACKAGE_DIR = "package";
    public static final String INFO_NAME = "info";
    public static final String KEYSTORE_NAME = "keystore";
    public static final String[] CONFIG_KEYS = { "installCDKey", "preRegCDKey", "regCDKey", "regFlag", "deadLine", "lastRunTime", "currentRunTime", "sumTime", "otherInfo" };

}
