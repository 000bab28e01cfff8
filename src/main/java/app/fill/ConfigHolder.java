/*
 * Gives implementers a getter and a setter for one BackgroundSpec.
 */
package app.fill;

import app.format2.BackgroundSpec;

public interface ConfigHolder {
    BackgroundSpec getConfig();

    void setConfig(BackgroundSpec spec);
}
