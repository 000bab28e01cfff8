/*
 * Three int constants, 1, 8 and 16, each a single bit.
 */
package app.ole.constants;

public interface FlagValues {
    int valueOne=1;
    int valueEight=8;
    int valueSixteen=16;
}
