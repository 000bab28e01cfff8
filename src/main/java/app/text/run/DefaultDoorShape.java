/*
 * Subclass of BaseShape with no members of its own, so it behaves exactly as BaseShape.
 */
package app.text.run;

import app.render.model.shape.BaseShape;

public class DefaultDoorShape extends BaseShape {
}
