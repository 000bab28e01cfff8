/*
 * Declares an empty public class with no fields or methods.
 */
package app.sheet.border2;

public class Placeholder {

}
