/*
 * A single test of whether this object matches another Matchable.
 */
package app.doc.model;

public interface Matchable {
    boolean matches(Matchable other);
}
