/*
 * Holds int codes in numbered runs, plus brace-wrapped GUID strings. The ints are compile-time
 * constants, inlined where used, while clsidTable is one array built at initialization and shared.
 * The runs reuse each other's values, so equal numbers under different names are common.
 */
package app.ole.constants;

public interface OleConstants {
    /**
     * code01 to code04 are the single bits 1, 2, 4 and 8; code05 and code06 start over at 1 and 2.
     */
    int code01=1;
    int code02=2;
    int code03=4;
    int code04=8;
    int code05=1;
    int code06=2;
    int code07=256;
    int code08=1024;
    int code09=2048;
    int code10=16384;
    /**
     * code11 to code16 (64 to 69) share their values with code36 to code41, so members of both
     * sets cannot label cases of one switch.
     */
    int code11=64;
    int code12=65;
    int code13=66;
    int code14=67;
    int code15=68;
    int code16=69;
    int code17=32;
    int code18=33;
    int code19=34;
    int code20=35;
    int code21=36;
    int code22=37;
    int code23=38;
    int code24=39;
    int code25=40;
    int code26=41;
    int code27=16;
    int code28=17;
    int code29=18;
    int code30=19;
    int code31=20;
    int code32=21;
    int code33=22;
    int code34=23;
    int code35=24;
    int code36=64;
    int code37=65;
    int code38=66;
    int code39=67;
    int code40=68;
    int code41=69;
    int code42=70;
    int code43=71;
    int code44=72;
    int code45=73;
    int code46=74;
    int code47=75;
    int code48=76;
    int code49=77;
    int code50=78;
    int code51=79;
    int code52=80;
    int code53=81;
    int code54=337;
    int code55=32;
    int code56=33;
    int code57=0;
    int code58=1;
    int code59=2;
    int code60=3;
    int code61=4;
    int code62=5;
    int code63=6;
    int code64=7;
    int code65=8;
    int code66=9;
    /**
     * code57 to code66 count 0 to 9 and code67 to code90 count 0 to 23, so the two runs overlap on
     * 0 to 9.
     */
    int code67=0;
    int code68=1;
    int code69=2;
    int code70=3;
    int code71=4;
    int code72=5;
    int code73=6;
    int code74=7;
    int code75=8;
    int code76=9;
    int code77=10;
    int code78=11;
    int code79=12;
    int code80=13;
    int code81=14;
    int code82=15;
    int code83=16;
    int code84=17;
    int code85=18;
    int code86=19;
    int code87=20;
    int code88=21;
    int code89=22;
    int code90=23;
    int code91=1024;
    int code92=1025;
    int code93=1026;
    int code94=1027;
    int code95=256;
    int code96=512;
    /**
     * code97 to code113 skip 1, 10 and 12 to 16.
     */
    int code97=0;
    int code98=2;
    int code99=3;
    int code100=4;
    int code101=5;
    int code102=6;
    int code103=7;
    int code104=8;
    int code105=9;
    int code106=11;
    int code107=17;
    int code108=18;
    int code109=19;
    int code110=20;
    int code111=21;
    int code112=22;
    int code113=23;
    /**
     * These four are the only negative codes.
     */
    int code114=-501;
    int code115=-512;
    int code116=-513;
    int code117=-518;
    /**
     * Each of code118 to code124 has exactly one bit set, so an int combining several by OR can be
     * tested for each one with a mask.
     */
    int code118=1;
    int code119=2;
    int code120=4;
    int code121=8;
    int code122=16;
    int code123=4096;
    int code124=8192;
    String clsid01="{8BD21D40-EC42-11CE-9E0D-00AA006002F3}";
    String clsid02="{D7053240-CE69-11CD-A777-00DD01143C57}";
    String clsid03="{8BD21D50-EC42-11CE-9E0D-00AA006002F3}";
    String clsid04="{8BD21D20-EC42-11CE-9E0D-00AA006002F3}";
    String clsid05="{8BD21D30-EC42-11CE-9E0D-00AA006002F3}";
    String clsid06="{79176FB0-B7F2-11CE-97EF-00AA006D2776}";
    String clsid07="{DFD181E0-5E2F-11CE-A449-00AA004A803D}";
    String clsid08="{8BD21D10-EC42-11CE-9E0D-00AA006002F3}";
    String clsid09="{8BD21D60-EC42-11CE-9E0D-00AA006002F3}";
    String clsid10="{978C9E23-D4B0-11CE-BF2D-00AA003F40D0}";
    String clsid11="{4C599241-6926-101B-9992-00000B65C6F9}";
    /**
     * Holds the same eleven strings as clsid01 to clsid11, each once, in the order 02, 05, 01, 04,
     * 08, 07, 06, 03, 10, 11, 09. A table index and a field number therefore do not line up.
     */
    String[] clsidTable={
            "{D7053240-CE69-11CD-A777-00DD01143C57}",
            "{8BD21D30-EC42-11CE-9E0D-00AA006002F3}",
            "{8BD21D40-EC42-11CE-9E0D-00AA006002F3}",
            "{8BD21D20-EC42-11CE-9E0D-00AA006002F3}",
            "{8BD21D10-EC42-11CE-9E0D-00AA006002F3}",
            "{DFD181E0-5E2F-11CE-A449-00AA004A803D}",
            "{79176FB0-B7F2-11CE-97EF-00AA006D2776}",
            "{8BD21D50-EC42-11CE-9E0D-00AA006002F3}",
            "{978C9E23-D4B0-11CE-BF2D-00AA003F40D0}",
            "{4C599241-6926-101B-9992-00000B65C6F9}",
            "{8BD21D60-EC42-11CE-9E0D-00AA006002F3}"
    };
}
