package emo.enative;

/**
 * A network resource of the Windows neighbourhood, as ENativeMethods.openEnum and wNetConnection
 * hand it to the native neighbourhood library (ENeighborhood), which reads and fills it. No Java
 * code reads its contents; the native library's field layout is not in the tree.
 */
public class ENetresource {
}
