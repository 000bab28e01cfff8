package app.text.layout3;

import app.geom.render.BaseElement;

/**
 * Adds nothing to BaseElement.
 */
public class DefaultSpanList extends BaseElement{

}
