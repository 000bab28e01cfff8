package app.model.shape;

/**
 * A shape whose attributes are read and written through its access (getAccess).
 */
public interface ShapeSource {

    ShapeAccess getAccess();
}
