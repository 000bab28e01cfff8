/*
 * Sixteen index constants count up by one from 30 (0x1e) to 45, with no gaps or repeats.
 */
package app.graphics.params;

public interface ShapeIndexes {
    int index01=0x1e;
    int index02=0x1f;
    int index03=32;
    int index04=33;
    int index05=34;
    int index06=35;
    int index07=36;
    int index08=37;
    int index09=38;
    int index10=39;
    int index11=40;
    int index12=41;
    int index13=42;
    int index14=43;
    int index15=44;
    int index16=45;
}
