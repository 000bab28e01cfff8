package app.script.slide;

import java.awt.Color;

/**
 * A colour scheme of a slide as the macro object model hands it out: the scheme's colours, in
 * slot order. A slide applies a scheme by building its palette from these colours.
 */
public interface ChartModel {

    /** The colours of the scheme, one for each slot of the palette. */
    Color[] getColors();
}
