/*
 * Pairs a picture's name with its path, both returned as strings.
 */
package doc.api;

public interface NamedPicture {
    String getName();

    String getPicturePath();
}
