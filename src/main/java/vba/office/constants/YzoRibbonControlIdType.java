package vba.office.constants;

/**
 * Ribbon control id kinds: 0 for custom, 1 for built-in.
 */
public interface YzoRibbonControlIdType {
    /**
     * Indicates a user-defined control.
     */
    public static final int yzoCustom = 0;
    
    /**
     * Indicates a built-in Microsoft Office control.
     */
    public static final int yzoOffice = 1;
}
