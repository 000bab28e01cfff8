/*
 * Holds two int constants; with no access modifier, only this package can see the interface.
 */
package app.constants;

interface MiscIntConstants {
   int VALUE_21 = 21;
   int VALUE_MINUS_1 = -1;
}
