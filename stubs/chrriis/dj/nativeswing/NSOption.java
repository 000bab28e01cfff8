package chrriis.dj.nativeswing;

/**
 * Stands in for chrriis.dj.nativeswing.NSOption of DJ Native Swing (native browser and Flash
 * components hosted through SWT), which this build does not carry: an option handed to a native
 * component when it is made; the callers pass none.
 */
public class NSOption {
}
