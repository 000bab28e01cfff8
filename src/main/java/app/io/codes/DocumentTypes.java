/*
 * commandOpen and commandSave repeat CommandIds' first two values but are separate constants.
 */
package app.io.codes;

public interface DocumentTypes {
    String peMarker="pe";
    int commandOpen=28672;
    int commandSave=28673;
    int formatVersion=2;
}
