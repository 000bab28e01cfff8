/*
 * Integer codes for three sizes, three types and three states; the explicit public static final
 * modifiers are implied, and no state uses 1.
 */
package g.a1.a.constants;

public interface LayoutConstants {
    public static final int largeSize = 14;
    public static final int smallSize = 6;
    public static final int mediumSize = 8;
    
    public static final int typeNone = 0;
    public static final int typeFirst = 1;
    public static final int typeSecond = 2;
    
    public static final int stateNone = 0;
    public static final int stateSecond = 2;
    public static final int stateThird = 3;
}
