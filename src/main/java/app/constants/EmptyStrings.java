/*
 * Holds two String constants; interface fields are implicitly public, static and final.
 */
package app.constants;

public interface EmptyStrings {
   String TEXT_1 = "";
   String TEXT_2 = "";
}
