/*
 * Holds one int constant, zero, which javac copies into each class that reads it.
 */
package app.graphics.params;

public interface DefaultValues {
    int zeroValue=0x0;
}
