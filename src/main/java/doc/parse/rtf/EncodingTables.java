/*
 * Constant lookup tables shared through an interface: name suffixes, arrays of integer codes, and
 * a table of string pairs. startCodes, endCodes and sizeCodes are filled by static builders that
 * set every index except 0, which keeps the array default of 0. The builders run during interface
 * initialization, in declaration order, before any of these fields is read.
 */
package doc.parse.rtf;

public interface EncodingTables {
    /**
     * Eight suffixes, each beginning with a space.
     */
    public static final String[] charsetSuffixes = {" Western", " CE", " Cyr", " Tur", " Greek", " Baltic", " (Hebrew)", " (Arabic)"};
    /**
     * Eighteen codes, in a fixed order.
     */
    public static final int[] charsetIds = {-842229169, 115904, 3735, 3592533, 3593035, 115885, 111384185, -842540375, -1763367587, -341487161, 1177640339, -348947749, 1170179751, 2067521769, 1915834013, -841974256, -344615126, -1380239003};
    /**
     * levelCodes and styleCodes each hold five codes.
     */
    public static final int[] levelCodes = {3611, 3602, 3617, 3609, 3603};
    public static final int[] styleCodes = {-1282017363, 497492176, -1078181342, 97205388, -1282206486};
    public static final int[] startCodes = buildStartCodes();

    static int[] buildStartCodes() {
        // Four entries: index 0 is 0 and indexes 1 to 3 hold the codes.
        int[] v1 = new int[4];
        v1[1] = 115078;
        v1[2] = 115093;
        v1[3] = 110594149;
        return v1;
    }

    public static final int[] endCodes = buildEndCodes();

    static int[] buildEndCodes() {
        // Five entries, with index 0 left at 0.
        int[] v1 = new int[5];
        v1[1] = 110445521;
        v1[2] = -871027391;
        v1[3] = 3563279;
        v1[4] = -870898636;
        return v1;
    }

    public static final int[] sizeCodes = buildSizeCodes();

    static int[] buildSizeCodes() {
        // Twenty-five entries: index 0 is 0, index 1 is 10000, and indexes 2 to 24 rise from 500
        // to 9500.
        int[] v1 = new int[25];
        v1[1] = 10000;
        v1[2] = 500;
        v1[3] = 1000;
        v1[4] = 1250;
        v1[5] = 1500;
        v1[6] = 2000;
        v1[7] = 2500;
        v1[8] = 3000;
        v1[9] = 3500;
        v1[10] = 3750;
        v1[11] = 4000;
        v1[12] = 4500;
        v1[13] = 5000;
        v1[14] = 5500;
        v1[15] = 6000;
        v1[16] = 6250;
        v1[17] = 6500;
        v1[18] = 7000;
        v1[19] = 7500;
        v1[20] = 8000;
        v1[21] = 8500;
        v1[22] = 8750;
        v1[23] = 9000;
        v1[24] = 9500;
        return v1;
    }

    /**
     * Five codes; flagGroups holds two rows of four codes each.
     */
    public static final int[] flagCodes = {-625205326, -625205318, -625205331, -625205321, -625205320};
    public static final int[][] flagGroups = {new int[]{795307897, -1221270899, 795307909, 795307903}, new int[]{-680002005, -1268861541, -680001993, -680001999}};
    public static final int[] tabCodes = {-635999305, -635999297, -635999299, -635999315};
    public static final int[] symbolCodes = {94000981, 140618667, 1564739530, 64198000, 1990138100, 1564739056, -1380937252, 2038215356, 2034841504, 2029306144, 1272605850, 2034841318, 2029305958, 1272605664, 2034841287, 2029305927, 1272605633, 64764139, 2108798633, 1874921912, 1603951219, -1783800738, 1995142911, 1898170546};
    public static final int[] fontCodes = {94000974, 94000982, 94000980, 94000964, 94000981};
    public static final int[] colorCodes = {2053804970, 94578016, 94458852};
    /**
     * Fifty codes in six blocks of eight, each block starting with a pair it shares with
     * borderWidths at the same positions, followed by the shared final pair 48 and 46730161.
     */
    public static final int[] bulletCodes = {52469, 1626587, 2141415335, 1455029147, -945436407, 1227385005, -28870185, 2139068182, 1507423, 1656378, 2137721251, 2143598994, -1032211710, -1361946370, 1612813013, 1994709564, 1537214, 1686169, -966477312, 234261686, 404653370, -1436619444, 881113957, -968824465, 1542019, 1690974, -970171396, -1325702812, -434328052, -676489384, -1612143366, 346468647, 1567005, 1715960, -715882133, 1908963874, 81353290, 950297125, 46074637, -24732819, 1596796, 1745751, -1814094876, -964293653, 852626558, 723178587, 1033486482, -2069676754, 48, 46730161};
    public static final int[] borderCodes = {755385699, 740560923, 740441759};
    /**
     * Fifty codes laid out like bulletCodes: the first two entries of each block of eight, and the
     * last two entries, match bulletCodes position for position.
     */
    public static final int[] borderWidths = {52469, 1626587, -172867668, -1390571786, 786777700, -1618215928, 738223260, -175214821, 1507423, 1656378, -176561752, -170684009, -1633760483, 2688793, -377093968, -1533164287, 1537214, 1686169, -199383867, 1365939473, 1320280789, -714346415, -1299137622, -201731020, 1542019, 1690974, -203077951, -410075393, 697349735, 45783645, -845049921, -1333852436, 1567005, 1715960, -1317430906, -1114332483, -2098898289, -730023958, -1943832344, 697540210, 1596796, 1745751, 1930526399, -197200208, -1327625021, 77195680, -1812114451, 1185128521, 48, 46730161};
    /**
     * Row 0 holds the key names "paperw" and "paperh"; rows 1 to 41 each hold two values as
     * strings, in the same order as those names. Some rows repeat the same pair, such as rows 1, 2
     * and 18.
     */
    public static final String[][] paperSizes = {new String[]{"paperw", "paperh"}, new String[]{"12240", "15840"}, new String[]{"12240", "15840"}, new String[]{"15840", "24480"}, new String[]{"24480", "15840"}, new String[]{"12240", "20160"}, new String[]{"7920", "12240"}, new String[]{"10440", "15120"}, new String[]{"16839", "23814"}, new String[]{"11907", "16839"}, new String[]{"11907", "16839"}, new String[]{"8391", "11907"}, new String[]{"14572", "20639"}, new String[]{"10319", "14571"}, new String[]{"12240", "18720"}, new String[]{"12191", "15593"}, new String[]{"14400", "20160"}, new String[]{"15840", "24480"}, new String[]{"12240", "15840"}, new String[]{"5580", "12780"}, new String[]{"5940", "13680"}, new String[]{"6480", "14940"}, new String[]{"6840", "15840"}, new String[]{"7200", "16560"}, new String[]{"24480", "31680"}, new String[]{"31680", "48960"}, new String[]{"48960", "63360"}, new String[]{"6237", "12474"}, new String[]{"9185", "12984"}, new String[]{"18371", "25969"}, new String[]{"12984", "18371"}, new String[]{"6464", "9185"}, new String[]{"6464", "12984"}, new String[]{"14175", "20015"}, new String[]{"9979", "14175"}, new String[]{"9979", "7088"}, new String[]{"6237", "13041"}, new String[]{"5580", "10800"}, new String[]{"5220", "9360"}, new String[]{"21420", "15840"}, new String[]{"12240", "17280"}, new String[]{"12240", "18720"}};
}
