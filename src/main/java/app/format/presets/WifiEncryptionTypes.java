/*
 * Lists three Wi-Fi encryption choices, ending with the no-encryption option.
 */
package app.format.presets;

public interface WifiEncryptionTypes {
    String[] algorithms = new String[]{"WPA/WPA2", "WEP", "无加密"};
}
