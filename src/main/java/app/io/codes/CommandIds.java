/*
 * Three command id constants, consecutive from 28672 to 28674.
 */
package app.io.codes;

public interface CommandIds {
    int commandId1=28672;
    int commandId2=28673;
    int commandId3=28674;
}
