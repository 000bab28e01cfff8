package app.shape.menu;

import emo.ebeans.data.Methods;

/**
 * Base of the method managers behind the shape formatting toolbars (text format, format painter,
 * view menu); commands reach them through the {@link Methods} chain with the shared main control.
 */
public abstract class ShapeToolbarMethods extends Methods {
}
