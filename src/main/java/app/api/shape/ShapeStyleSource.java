package app.api.shape;

import app.model.attr.AttributeSink;

/**
 * The formatting values of the selected shapes as a set that formatting code writes into and
 * reads back.
 */
public interface ShapeStyleSource {

    AttributeSink getAttributeSink();

    void setAttributeSink(AttributeSink set);
}
