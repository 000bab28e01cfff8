/*
 * Static mode setter whose body does nothing with the mode.
 */
package emo.system;

public class ToolbarUtil {

    public static void setMode(int mode) {
        // Intentionally empty.
    }
}
