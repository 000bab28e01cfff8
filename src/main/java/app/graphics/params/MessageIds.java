/*
 * Lists message id constants; msg16 and msg17 share the value 100.
 */
package app.graphics.params;

public interface MessageIds {
    int msg01=0x0;
    int msg02=0x1;
    int msg03=0x7;
    int msg04=0x8;
    int msg05=0x9;
    int msg06=0xa;
    int msg07=0xb;
    int msg08=0xc;
    int msg09=0xd;
    int msg10=0xe;
    int msg11=0xf;
    int msg12=16;
    int msg13=17;
    int msg14=18;
    int msg15=99;
    int msg16=100;
    int msg17=100;
    int msg18=101;
    int msg19=102;
    int msg20=103;
    int msg21=104;
    int msg22=105;
    int msg23=106;
    int msg24=107;
    int msg25=108;
    int msg26=109;
    int msg27=110;
    int msg28=111;
    int msg29=112;
    int msg30=113;
    int msg31=114;
    int msg32=115;
    int msg33=116;
    int msg34=117;
    int msg35=118;
    int msg36=119;
    int msg37=1000;
    /**
     * Each of the eleven codes equals a msgNN constant, msg18 to msg26 and then msg33 and msg34,
     * skipping 110 to 115. The array is created at initialization rather than inlined.
     */
    int[] messageCodeList={
            101,102,103,104,105,106,107,108,109,116,117
    };
}
