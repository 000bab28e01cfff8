/*
 * mode01 to mode04 count 0 to 3; mode05 to mode09 restart and count 0 to 4.
 */
package app.ole.constants;

public interface ModeCodes {
    int mode01=0x0;
    int mode02=0x1;
    int mode03=0x2;
    int mode04=0x3;
    int mode05=0x0;
    int mode06=0x1;
    int mode07=0x2;
    int mode08=0x3;
    int mode09=0x4;
}
