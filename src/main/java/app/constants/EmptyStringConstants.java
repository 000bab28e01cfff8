/*
 * Holds three String constants, each implicitly public, static and final as interface fields.
 */
package app.constants;

public interface EmptyStringConstants {
   String TEXT_1 = "";
   String TEXT_2 = "";
   String TEXT_3 = "";
}
