/*
 * Defines integer event codes as compile-time constants, so javac inlines each value into the
 * classes that use it, and a changed value reaches those classes only when they are recompiled.
 */
package app.graphics.params;

public interface EventCodes {
    int event01=0x0;
    int event02=0x1;
    int event03=0x2;
    int event04=100;
    int event05=101;
    int event06=103;
    int event07=104;
    int event08=105;
    int event09=106;
    int event10=107;
    int event11=108;
    int event12=109;
    int event13=110;
    int event14=111;
    int event15=112;
    int event16=113;
    int event17=114;
    int event18=115;
    int event19=116;
    int event20=117;
    int event21=118;
    int event22=119;
    int event23=120;
    int event24=121;
    int event25=122;
    int event26=123;
    int event27=124;
    int event28=125;
    int event29=126;
    int event30=127;
    int event31=128;
    int event32=129;
    /**
     * Equals event29 (126), and event43 below equals event08 (105). Two equal constants cannot
     * both label cases of one switch, because javac rejects a duplicate label.
     */
    int event33=126;
    int event34=200;
    int event35=201;
    int event36=203;
    int event37=204;
    int event38=205;
    int event39=206;
    int event40=207;
    int event41=208;
    int event42=10000;
    int event43=105;
    int event44=300;
    int event45=301;
    int event46=302;
    int event47=303;
    int event48=304;
    int event49=305;
    int event50=306;
    int event51=307;
    int event52=308;
    int event53=309;
    int event54=310;
    int event55=311;
    int event56=348;
    int event57=349;
    int event58=350;
    int event59=351;
    int event60=352;
    int event61=353;
    int event62=354;
    int event63=355;
    int event64=356;
    int event65=357;
    int event66=358;
}
