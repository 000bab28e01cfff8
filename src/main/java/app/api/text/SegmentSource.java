package app.api.text;

/**
 * A segment of a text document at a position (app.bridge.SegmentNode). Its callers read no member
 * through this type (SegmentNode's two overriding methods override FormControl's), so it declares
 * none.
 */
public interface SegmentSource {
}
