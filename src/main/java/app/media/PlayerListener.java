/*
 * Three callbacks: release, and adding or removing a view Component.
 */
package app.media;

import java.awt.Component;

public interface PlayerListener
{
    void release();

    void addView(Component component);

    void removeView(Component component);
}
