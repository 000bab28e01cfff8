package emo.system;

/**
 * Stands in for the installer of the native libraries of the Linux build, which copies the
 * platform's shared libraries into the library folder before the first of them loads. This build
 * carries no native library, so there is nothing to copy, and each native call finds its library
 * missing and takes its Java path.
 */
public class LibLoader {

    private LibLoader() {
    }

    public static void extractNativeLibraries() {
    }
}
