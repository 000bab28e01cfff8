/*
 * Defines TYPE and MODE int pairs that share the values 1 and 2, so a bare int can't show which
 * pair it came from.
 */
package app.constants;

public interface PairedIntConstants {
   int TYPE_1 = 1;
   int TYPE_2 = 2;
   int MODE_1 = 1;
   int MODE_2 = 2;
}
