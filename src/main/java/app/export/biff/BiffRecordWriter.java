/*
 * Writes workbook records in the BIFF binary layout onto a DataStream, each method emitting one
 * record, or a fixed run of them, as a two-byte type, a two-byte length and a payload. Fixed
 * records come from constants or prebuilt byte tables. Variable ones either compute their length
 * before writing, or write a placeholder length, take the position from available(), and later
 * seekTo it to patch in the real size. The size arithmetic throughout counts writeMark as two
 * bytes, writeLengthPrefix as four and writeByte as one, as the shared-string byte tracking shows.
 * Shared strings are split into continuation records at 8224 payload bytes, using fields shared by
 * writeRichStrings and its two helpers; writeRecordStart returns the position of its placeholder
 * length, which backpatchLength overwrites after the payload is written.
 */
package app.export.biff;

import app.office.ooxml.ColorMapReader;
import app.office.color.BitFlags;
import app.format2.CellStyle2;
import app.core.io.DataStream;
import game.commonkit.CellAttributes3;
import game.commonkit.DocumentFileKit;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetClipboard;
import emo.interfaces.spreadsheet.SheetFormulaHelper;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Holds only the target stream and a font-name encoder; apart from the shared-string fields, the
 * methods keep no state between calls, so the caller decides record order.
 */
public class BiffRecordWriter {
    /**
     * Destination for every record; positions taken from its available() serve as seekTo targets
     * when lengths are back-patched.
     */
    private DataStream out;
    /**
     * Used only by writeFonts, to turn a font name into the byte form whose first 11 bytes
     * writeFont replaces.
     */
    private LineChain encoder;

    public BiffRecordWriter(DataStream out, LineChain encoder) {
        this.out = out;
        this.encoder = encoder;
    }

    /**
     * The declared length 0x0010 is 16 bytes, filled exactly by the eight constant words that
     * follow at two bytes each.
     */
    protected void writeFileHeader() throws IOException {
        out.writeMark(0x0809);
        out.writeMark(0x0010);
        out.writeMark(0x0600);
        out.writeMark(0x0005);
        out.writeMark(0x18AF);
        out.writeMark(0x07CD);
        out.writeMark(0x40C1);
        out.writeMark(0x0000);
        out.writeMark(0x0106);
        out.writeMark(0x0000);
    }

    /**
     * Type word and zero length, so no payload follows; writeInterfaceEnd, writeExcel9File and
     * writeEof have the same shape with other types.
     */
    protected void writeCalcMode() throws IOException {
        out.writeMark(0x0060);
        out.writeMark(0x0000);
    }

    /**
     * Two-byte payload holding a constant; writeCodePage writes the same payload under another
     * type.
     */
    protected void writeInterfaceHeader() throws IOException {
        out.writeMark(0x00E1);
        out.writeMark(0x0002);
        out.writeMark(0x04B0);
    }

    /**
     * Two-byte zero payload, the same shape as writeDsf, writeScenProtect, writeObjectProtect,
     * writeBackup, writeRefreshAll, writeBookBool and writeUseSelFs.
     */
    protected void writeMmsRecord() throws IOException {
        out.writeMark(0x00C1);
        out.writeMark(0x0002);
        out.writeMark(0x0000);
    }

    protected void writeInterfaceEnd() throws IOException {
        out.writeMark(0x00E2);
        out.writeMark(0x0000);
    }

    /**
     * Adds no type or length, so the array must already hold complete records; writeRawRecord does
     * the same.
     */
    protected void writeRawBytes(byte[] data) throws IOException {
        out.writeByteArray(data);
    }

    /**
     * Fixed payload of 0x0070 (112) bytes: a two-byte character count, a one-byte encoding flag (1
     * for UTF-16, 0 for single-byte), the text, and spaces padding the text to 0x006D (109) bytes,
     * so 2 + 1 + 109 = 112. For "Bob" in single-byte form, 3 text bytes are followed by 106
     * spaces.
     */
    protected void writeUserName(String name) throws IOException {
        out.writeMark(0x005C);
        out.writeMark(0x0070);
        int len = name.length();
        out.writeMark(len);
        if (BitFlags.needsUnicode(name)) {
            out.writeByte(1);
            out.writeUtf(name);
            // len becomes the text's byte size, so padding is counted in bytes: a 10-character
            // wide name takes 20 bytes and gets 89 spaces.
            len *= 2;
        } else {
            out.writeByte(0);
            out.writeString(name);
        }
        // Text already at or above 109 bytes gets no padding.
        if (len < 0x006D) {
            int sp = 0x006D - len;
            for (int i = 0; i < sp; i++) {
                out.writeByte(0x20);
            }
        }
    }

    
    /**
     * Payload is a two-byte flag, a hash of path, the character count of name and, when name is
     * present, an encoding byte and the text; path itself is never written.
     */
    protected void writeSupBook(String path, String name, boolean flag) throws IOException {
        // 15-bit XOR hash of the first string
        int hash = 0;
        if (path != null && path.length() > 0) {
            char[] arr = path.toCharArray();
            int n = arr.length;
            for (int i = 0; i < n; i++) {
                // Each character is shifted left by its 1-based position and the bits above the
                // low 15 are folded back into the bottom, rotating within 15 bits; for path "A"
                // the single step gives 65 << 1 = 130.
                int val = arr[i] << (i + 1);
                hash ^= (val & 0x7fff) | (val >>> 15);
            }
            // Mixes in the length and a constant: for "A" this is 130 ^ 1 ^ 0xce4b = 0xcec8. A
            // null or empty path leaves the hash at 0.
            hash = hash ^ n ^ 0xce4b;
        }
        out.writeMark(0x005B);
        int len = name == null ? 0 : name.length();
        boolean isUnicode = BitFlags.needsUnicode(name);
        // Length = flag (2) + hash (2) + count (2) = 6, plus one encoding byte and the text when
        // name is non-null; "Ann" gives 7 + 3 = 10, or 7 + 6 = 13 in UTF-16.
        out.writeMark(len * (isUnicode ? 2 : 1) + (name == null ? 6 : 7));
        out.writeMark(flag ? 1 : 0);
        out.writeMark(hash);
        out.writeMark(len);
        if (name != null) {
            out.writeByte(isUnicode ? 1 : 0);
            if (isUnicode) out.writeUtf(name); else out.writeString(name);
        }
    }
    

    
    protected void writeCodePage() throws IOException {
        out.writeMark(0x0042);
        out.writeMark(0x0002);
        out.writeMark(0x04B0);
    }

    protected void writeDsf() throws IOException {
        out.writeMark(0x0161);
        out.writeMark(0x0002);
        out.writeMark(0x0000);
    }

    protected void writeExcel9File() throws IOException {
        out.writeMark(0x01C0);
        out.writeMark(0x0000);
    }

    /**
     * Only arr's length matters: the payload is the numbers 1 to cnt as words, so three entries
     * give length 6 and values 1, 2, 3.
     */
    protected void writeSheetIds(int[] arr) throws IOException {
        int cnt = arr.length;
        out.writeMark(0x013D);
        out.writeMark(2 * cnt);
        for (int i = 1; i <= cnt; i++) out.writeMark(i);
    }

    /**
     * Type followed by two zero bytes in the length position, so no payload; writeRecalcId differs
     * only in its type.
     */
    protected void writeObjectProject() throws IOException {
        out.writeMark(0x00D3);
        out.writeZeros(2);
    }

    protected void writeRecalcId() throws IOException {
        out.writeMark(0x01BD);
        out.writeZeros(2);
    }

    /**
     * The first two bytes of the array are skipped and the rest follows the type word directly, so
     * from its third byte on the array must carry the record length and payload.
     */
    protected void writeGuidRecord(byte[] bytes) throws IOException {
        out.writeMark(0x01BA);
        out.writeBytes(bytes, 2, bytes.length - 2);
    }

    protected void writeFnGroupCount() throws IOException {
        out.writeMark(0x009C);
        out.writeMark(0x0002);
        out.writeMark(0x0011);
    }

    /**
     * Length 8 = constant word (2) + arr[0] and arr[1] as words (4) + arr[2] and arr[3] as single
     * bytes (2); arr needs at least four entries.
     */
    protected void writeStyleInfo(int[] arr) throws IOException {
        out.writeMark(0x00DE);
        out.writeMark(0x0008);
        out.writeMark(0x0070);
        out.writeMark(arr[0]);
        out.writeMark(arr[1]);
        out.writeByte(arr[2]);
        out.writeByte(arr[3]);
    }

    /**
     * Like writeProtectFlag and writePassword, a two-byte payload holding v unchanged; only the
     * type differs.
     */
    protected void writeWindowProtect(int v) throws IOException {
        out.writeMark(0x0019);
        out.writeMark(0x0002);
        out.writeMark(v);
    }

    protected void writeProtectFlag(int v) throws IOException {
        out.writeMark(0x0012);
        out.writeMark(0x0002);
        out.writeMark(v);
    }

    protected void writePassword(int v) throws IOException {
        out.writeMark(0x0013);
        out.writeMark(0x0002);
        out.writeMark(v);
    }

    protected void writeScenProtect() throws IOException {
        out.writeMark(0x01AF);
        out.writeMark(0x0002);
        out.writeMark(0x0000);
    }

    protected void writeObjectProtect() throws IOException {
        out.writeMark(0x01BC);
        out.writeMark(0x0002);
        out.writeMark(0x0000);
    }

    /**
     * Length 0x12 = 18 bytes, nine words: arr[0..3], one packed flag word, then arr[9..12]; arr
     * needs 13 entries.
     */
    protected void writeWindowInfo(int[] arr) throws IOException {
        out.writeMark(0x003D);
        out.writeMark(0x0012);
        out.writeMark(arr[0]);
        out.writeMark(arr[1]);
        out.writeMark(arr[2]);
        out.writeMark(arr[3]);
        // Packs arr[4..8] into bits 0, 1, 3, 4 and 5, leaving bit 2 clear; with 1, 0, 1, 1, 1 the
        // word is 1 + 8 + 16 + 32 = 57. Values above 1 spill into neighbouring bits.
        int bits = arr[4] | (arr[5] << 1) | (arr[6] << 3) | (arr[7] << 4) | (arr[8] << 5);
        out.writeMark(bits);
        out.writeMark(arr[9]);
        out.writeMark(arr[10]);
        out.writeMark(arr[11]);
        out.writeMark(arr[12]);
    }

    protected void writeBackup() throws IOException {
        out.writeMark(0x0040);
        out.writeMark(0x0002);
        out.writeMark(0x0000);
    }

    protected void writeHideObj(int v) throws IOException {
        out.writeMark(0x008D);
        out.writeMark(0x0002);
        out.writeMark(v);
    }

    protected void writeDateMode(boolean asDate) throws IOException {
        out.writeMark(0x0022);
        out.writeMark(0x0002);
        out.writeMark(asDate ? 1 : 0);
    }

    /**
     * The stored flag is the inverse of the argument: full precision writes 0, reduced precision
     * writes 1.
     */
    protected void writePrecision(boolean fullPrecision) throws IOException {
        out.writeMark(0x000E);
        out.writeMark(0x0002);
        out.writeMark(fullPrecision ? 0 : 1);
    }

    protected void writeRefreshAll() throws IOException {
        out.writeMark(0x01B7);
        out.writeMark(0x0002);
        out.writeMark(0x0000);
    }

    protected void writeBookBool() throws IOException {
        out.writeMark(0x00DA);
        out.writeMark(0x0002);
        out.writeMark(0x0000);
    }

    /**
     * Emits five identical copies of the default font, then one alternate font. A null defFont or
     * alt falls back to a prebuilt record written verbatim; otherwise element 6 of the array
     * indexes names, which must hold a String there, and that name is encoded and passed to
     * writeFont.
     */
    protected void writeFonts(int[] defFont, int[] alt, Vector names) throws IOException {
        if (defFont == null) {
            byte[] d = new byte[] {49,0,20,0,-16,0,0,0,-1,127,-112,1,0,0,0,0,-122,0,2,1,-117,91,83,79};
            // i only counts the five copies, from 4 down to 0; its value is unused.
            for (int i = 4; i >= 0; i--) out.writeByteArray(d);
        } else {
            byte[] nameBytes = encoder.fontNameBytes((String) names.elementAt(defFont[6]));
            for (int i = 4; i >= 0; i--) writeFont(defFont, nameBytes);
        }
        if (alt == null) {
            byte[] d = new byte[] {49,0,20,0,-76,0,0,0,-1,127,-112,1,0,0,0,0,-122,0,2,1,-117,91,83,79};
            out.writeByteArray(d);
        } else {
            writeFont(alt, encoder.fontNameBytes((String) names.elementAt(alt[6])));
        }
    }

   
    /**
     * Declared length equals nameBytes.length: the first 11 bytes of nameBytes are replaced by
     * five words from f[0..4] and the byte f[5] (5 × 2 + 1 = 11), and the rest is copied from
     * index 11. A 20-byte nameBytes gives length 20 and 9 copied bytes, so nameBytes must hold at
     * least 11 bytes.
     */
    protected void writeFont(int[] f, byte[] nameBytes) throws IOException {
        out.writeMark(0x0031);
        int nb = nameBytes.length - 11;
        int len = 11 + nb;
        out.writeMark(len);
        out.writeMark(f[0]);
        out.writeMark(f[1]);
        out.writeMark(f[2]);
        out.writeMark(f[3]);
        out.writeMark(f[4]);
        out.writeByte(f[5]);
        out.writeBytes(nameBytes, 11, nb);
        nameBytes = null;
    }

    /**
     * Unlike writeFont, the whole array is the payload and its size is the declared length.
     */
    protected void writeFontName(byte[] nameBytes) throws IOException {
        out.writeMark(0x0031);
        int len = nameBytes.length;
        out.writeMark(len);
        out.writeByteArray(nameBytes);
    }

    /**
     * One 716-byte block of prebuilt records written in a single call; positions not assigned stay
     * zero, and no input affects it.
     */
    protected void writeDefaultStyles() throws IOException {
        byte[] d = new byte[716];
        d[0] = 30; d[1] = 4; d[2] = 43; d[4] = 5; d[6] = 19; d[8] = 1; d[9] = 34; d[11] = -27; d[12] = -1; d[13] = 34; d[15] = 35; d[17] = 44; d[19] = 35; d[21] = 35; d[23] = 48; d[25] = 59; d[27] = 34; d[29] = -27; d[30] = -1; d[31] = 34; d[33] = 92; d[35] = 45; d[37] = 35; d[39] = 44; d[41] = 35; d[43] = 35; d[45] = 48;
        d[47] = 30; d[48] = 4; d[49] = 53; d[51] = 6; d[53] = 24; d[55] = 1; d[56] = 34; d[58] = -27; d[59] = -1; d[60] = 34; d[62] = 35; d[64] = 44; d[66] = 35; d[68] = 35; d[70] = 48; d[72] = 59; d[74] = 91; d[76] = 82; d[78] =101; d[80]=100; d[82]=93; d[84]=34; d[86]=-27; d[87]=-1; d[88]=34; d[90]=92; d[92]=45; d[94]=35; d[96]=44; d[98]=35; d[100]=35; d[102]=48;
        d[104] = 30; d[105] = 4; d[106] = 55; d[108] = 7; d[110] = 25; d[112] = 1; d[113] = 34; d[115] = -27; d[116] = -1; d[117] = 34; d[119] = 35; d[121] = 44; d[123] = 35; d[125] = 35; d[127] = 48; d[129] = 46; d[131] = 48; d[133] = 48; d[135] = 59; d[137] = 34; d[139] = -27; d[140] = -1; d[141] = 34; d[143] = 92; d[145]=45; d[147]=35; d[149]=44; d[151]=35; d[153]=35; d[155]=48; d[157]=46; d[159]=48; d[161]=48;
        d[163] = 30; d[164] = 4; d[165] = 65; d[167] = 8; d[169] = 30; d[171] = 1; d[172] = 34; d[174] = -27; d[175] = -1; d[176] = 34; d[178] = 35; d[180] = 44; d[182] = 35; d[184] = 35; d[186] = 48; d[188] = 46; d[190] = 48; d[192] = 48; d[194] = 59; d[196] = 91; d[198] = 82; d[200] = 101; d[202] = 100; d[204]=93; d[206]=34; d[208]=-27; d[209]=-1; d[210]=34; d[212]=92; d[214]=45; d[216]=35; d[218]=44; d[220]=35; d[222]=35; d[224]=48; d[226]=46; d[228]=48; d[230]=48;
        d[232] = 30; d[233] = 4; d[234] = 105; d[236] = 42; d[238] = 50; d[240] = 1; d[241] = 95; d[243] = 32; d[245] = 34; d[247] = -27; d[248] = -1; d[249] = 34; d[251] = 42; d[253] = 32; d[255] = 35; d[257] = 44; d[259] = 35; d[261] = 35; d[263] = 48; d[265] = 95; d[267] = 32; d[269] = 59; d[271] = 95; d[273] = 32; d[275] = 34; d[277] = -27; d[278] = -1; d[279] = 34; d[281] = 42; d[283] = 32; d[285] = 92; d[287] = 45; d[289] = 35; d[291] = 44; d[293] = 35; d[295] = 35; d[297] = 48; d[299] = 95; d[301] = 32; d[303] = 59; d[305] = 95; d[307] = 32; d[309] = 34; d[311] = -27; d[312] = -1; d[313] = 34; d[315] = 42; d[317] = 32; d[319] = 34; d[321] = 45; d[323] = 34; d[325] = 95; d[327] = 32; d[329] = 59; d[331] = 95; d[333] = 32; d[335] = 64; d[337] = 95; d[339] = 32;
        d[341] = 30; d[342] = 4; d[343] = 46; d[345] = 41; d[347] = 41; d[350] = 95; d[351] = 32; d[352] = 42; d[353] = 32; d[354] = 35; d[355] = 44; d[356] = 35; d[357] = 35; d[358] = 48; d[359] = 95; d[360] = 32; d[361] = 59; d[362] = 95; d[363] = 32; d[364] = 42; d[365] = 32; d[366] = 92; d[367] = 45; d[368] = 35; d[369] = 44; d[370] = 35; d[371] = 35; d[372] = 48; d[373] = 95; d[374] = 32; d[375] = 59; d[376] = 95; d[377] = 32; d[378] = 42; d[379] = 32; d[380] = 34; d[381] = 45; d[382] = 34; d[383] = 95; d[384] = 32; d[385] = 59; d[386] = 95; d[387] = 32; d[388] = 64; d[389] = 95; d[390] = 32;
        d[391] = 30; d[392] = 4; d[393] = 121; d[395] = 44; d[397] = 58; d[399] = 1; d[400] = 95; d[402] = 32; d[404] = 34; d[406] = -27; d[407] = -1; d[408] = 34; d[410] = 42; d[412] = 32; d[414] = 35; d[416] = 44; d[418] = 35; d[420] = 35; d[422] = 48; d[424] = 46; d[426] = 48; d[428] = 48; d[430] = 95; d[432] = 32; d[434] = 59; d[436] = 95; d[438] = 32; d[440] = 34; d[442] = -27; d[443] = -1; d[444] = 34; d[446] = 42; d[448] = 32; d[450] = 92; d[452] = 45; d[454] = 35; d[456] = 44; d[458] = 35; d[460] = 35; d[462] = 48; d[464] = 46; d[466] = 48; d[468] = 48; d[470] = 95; d[472] = 32; d[474] = 59; d[476] = 95; d[478] = 32; d[480] = 34; d[482] = -27; d[483] = -1; d[484] = 34; d[486] = 42; d[488] = 32; d[490] = 34; d[492] = 45; d[494] = 34; d[496] = 63; d[498] = 63; d[500] = 95; d[502] = 32; d[504] = 59; d[506] = 95; d[508] = 32; d[510] = 64; d[512] = 95; d[514] = 32;
        d[516] = 30; d[517] = 4; d[518] = 54; d[520] = 43; d[522] = 49; d[525] = 95; d[526] = 32; d[527] = 42; d[528] = 32; d[529] = 35; d[530] = 44; d[531] = 35; d[532] = 35; d[533] = 48; d[534] = 46; d[535] = 48; d[536] = 48; d[537] = 95; d[538] = 32; d[539] = 59; d[540] = 95; d[541] = 32; d[542] = 42; d[543] = 32; d[544] = 92; d[545] = 45; d[546] = 35; d[547] = 44; d[548] = 35; d[549] = 35; d[550] = 48; d[551] = 46; d[552] = 48; d[553] = 48; d[554] = 95; d[555] = 32; d[556] = 59; d[557] = 95; d[558] = 32; d[559] = 42; d[560] = 32; d[561] = 34; d[562] = 45; d[563] = 34; d[564] = 63; d[565] = 63; d[566] = 95; d[567] = 32; d[568] = 59; d[569] = 95; d[570] = 32; d[571] = 64; d[572] = 95; d[573] = 32;
        d[574] = 30; d[575] = 4; d[576] = 26; d[578] = 23; d[580] = 21; d[583] = 92; d[584] = 36; d[585] = 35; d[586] = 44; d[587] = 35; d[588] = 35; d[589] = 48; d[590] = 95; d[591] = 41; d[592] = 59; d[593] = 92; d[594] = 40; d[595] = 92; d[596] = 36; d[597] = 35; d[598] = 44; d[599] = 35; d[600] = 35; d[601] = 48; d[602] = 92; d[603] = 41;
        d[604] = 30; d[605] = 4; d[606] = 31; d[608] = 24; d[610] = 26; d[613] = 92; d[614] = 36; d[615] = 35; d[616] = 44; d[617] = 35; d[618] = 35; d[619] = 48; d[620] = 95; d[621] = 41; d[622] = 59; d[623] = 91; d[624] = 82; d[625] = 101; d[626] = 100; d[627] = 93; d[628] = 92; d[629] = 40; d[630] = 92; d[631] = 36; d[632] = 35; d[633] = 44; d[634] = 35; d[635] = 35; d[636] = 48; d[637] = 92; d[638] = 41;
        d[639] = 30; d[640] = 4; d[641] = 32; d[643] = 25; d[645] = 27; d[648] = 92; d[649] = 36; d[650] = 35; d[651] = 44; d[652] = 35; d[653] = 35; d[654] = 48; d[655] = 46; d[656] = 48; d[657] = 48; d[658] = 95; d[659] = 41; d[660] = 59; d[661] = 92; d[662] = 40; d[663] = 92; d[664] = 36; d[665] = 35; d[666] = 44; d[667] = 35; d[668] = 35; d[669] = 48; d[670] = 46; d[671] = 48; d[672] = 48; d[673] = 92; d[674] = 41;
        d[675] = 30; d[676] = 4; d[677] = 37; d[679] = 26; d[681] = 32; d[684] = 92; d[685] = 36; d[686] = 35; d[687] = 44; d[688] = 35; d[689] = 35; d[690] = 48; d[691] = 46; d[692] = 48; d[693] = 48; d[694] = 95; d[695] = 41; d[696] = 59; d[697] = 91; d[698] = 82; d[699] = 101; d[700] = 100; d[701] = 93; d[702] = 92; d[703] = 40; d[704] = 92; d[705] = 36; d[706] = 35; d[707] = 44; d[708] = 35; d[709] = 35; d[710] = 48; d[711] = 46; d[712] = 48; d[713] = 48; d[714] = 92; d[715] = 41;
        out.writeByteArray(d);
    }

    /**
     * Length 5 = format index (2) + character count (2) + encoding flag (1), plus one byte per
     * character, or two in UTF-16; "0.00" gives 9.
     */
    protected void writeFormat(String pattern, int idx) throws IOException {
        out.writeMark(0x041E);
        int len = 5;
        if (BitFlags.needsUnicode(pattern)) {
            len += 2 * pattern.length();
            out.writeMark(len);
            out.writeMark(idx);
            out.writeMark(pattern.length());
            out.writeByte(1);
            out.writeUtf(pattern);
        } else {
            len += pattern.length();
            out.writeMark(len);
            out.writeMark(idx);
            out.writeMark(pattern.length());
            out.writeByte(0);
            out.writeString(pattern);
        }
    }

    /**
     * Writes 21 style entries in a fixed order: primary or a prebuilt fallback, two copies of b2,
     * two of b3, ten of b4 (i runs 5..14), defaults or a fallback, then five prebuilt entries in
     * one 120-byte array. Each prebuilt entry is 24 bytes, the size writeXf produces (2 + 2 + 20),
     * so later entries keep their positions whichever branch runs.
     */
    protected void writeCellStyles(int[] primary, int[] defaults) throws IOException {
        if (primary == null) {
            byte[] b = new byte[24];
            b[0] = -32; b[2] = 20; b[8] = -11; b[9] = -1; b[10] = 32; b[22] = -64; b[23] = 32;
            out.writeByteArray(b);
        } else {
            writeXf(primary);
        }
        // b2, b3 and b4 differ from each other only in byte 4.
        byte[] b2 = new byte[24];
        b2[0] = -32; b2[2] = 20; b2[4] = 1; b2[8] = -11; b2[9] = -1; b2[10] = 32; b2[13] = -12; b2[22] = -64; b2[23] = 32;
        out.writeByteArray(b2);
        out.writeByteArray(b2);
        byte[] b3 = new byte[24];
        b3[0] = -32; b3[2] = 20; b3[4] = 2; b3[8] = -11; b3[9] = -1; b3[10] = 32; b3[13] = -12; b3[22] = -64; b3[23] = 32;
        out.writeByteArray(b3);
        out.writeByteArray(b3);
        byte[] b4 = new byte[24];
        b4[0] = -32; b4[2] = 20; b4[8] = -11; b4[9] = -1; b4[10] = 32; b4[13] = -12; b4[22] = -64; b4[23] = 32;
        for (int i = 5; i < 15; i++) out.writeByteArray(b4);
        if (defaults == null) {
            byte[] b5 = new byte[24];
            b5[0] = -32; b5[2] = 20; b5[8] = 1; b5[10] = 32; b5[22] = -64; b5[23] = 32;
            out.writeByteArray(b5);
        } else {
            writeXf(defaults);
        }
        // Five 24-byte entries back to back that differ only in the byte at offset 6 of each.
        byte[] bExtra = new byte[120];
        bExtra[0] = -32; bExtra[2] = 20; bExtra[4] = 5; bExtra[6] = 9; bExtra[8] = -11; bExtra[9] = -1; bExtra[10] = 32; bExtra[13] = -8; bExtra[22] = -64; bExtra[23] = 32;
        bExtra[24] = -32; bExtra[26] = 20; bExtra[28] = 5; bExtra[30] = 44; bExtra[32] = -11; bExtra[33] = -1; bExtra[34] = 32; bExtra[37] = -8; bExtra[46] = -64; bExtra[47] = 32;
        bExtra[48] = -32; bExtra[50] = 20; bExtra[52] = 5; bExtra[54] = 42; bExtra[56] = -11; bExtra[57] = -1; bExtra[58] = 32; bExtra[61] = -8; bExtra[70] = -64; bExtra[71] = 32;
        bExtra[72] = -32; bExtra[74] = 20; bExtra[76] = 5; bExtra[78] = 43; bExtra[80] = -11; bExtra[81] = -1; bExtra[82] = 32; bExtra[85] = -8; bExtra[94] = -64; bExtra[95] = 32;
        bExtra[96] = -32; bExtra[98] = 20; bExtra[100] = 5; bExtra[102] = 41; bExtra[104] = -11; bExtra[105] = -1; bExtra[106] = 32; bExtra[109] = -8; bExtra[118] = -64; bExtra[119] = 32;
        out.writeByteArray(bExtra);
    }

    /**
     * Length 0x14 = 20: params[0..6] as seven words (14), params[7] as a four-byte value and
     * params[8] as a word, so params needs nine entries; the byte loop counter never exceeds 7.
     */
    protected void writeXf(int[] params) throws IOException {
        out.writeMark(0x00E0);
        out.writeMark(0x0014);
        for (byte i = 0; i < 7; i++) out.writeMark(params[i]);
        out.writeLengthPrefix(params[7]);
        out.writeMark(params[8]);
    }

    /**
     * Six 8-byte records written as one 48-byte block.
     */
    protected void writeBorderDefaults() throws IOException {
        byte[] b = new byte[48];
        b[0] = -109; b[1] = 2; b[2] = 4; b[4] = 16; b[5] = -128; b[6] = 5; b[7] = -1;
        b[8] = -109; b[9] = 2; b[10] = 4; b[13] = -128; b[15] = -1;
        b[16] = -109; b[17] = 2; b[18] = 4; b[20] = 17; b[21] = -128; b[22] = 4; b[23] = -1;
        b[24] = -109; b[25] = 2; b[26] = 4; b[28] = 18; b[29] = -128; b[30] = 7; b[31] = -1;
        b[32] = -109; b[33] = 2; b[34] = 4; b[36] = 19; b[37] = -128; b[38] = 3; b[39] = -1;
        b[40] = -109; b[41] = 2; b[42] = 4; b[44] = 20; b[45] = -128; b[46] = 6; b[47] = -1;
        out.writeByteArray(b);
    }

    /**
     * Length = count word (2) + 4 bytes per colour, so two colours give 10; only the first four
     * values of each colors[i] are written, one byte each.
     */
    protected void writePalette(int[][] colors) throws IOException {
        out.writeMark(0x0092);
        int cnt = colors.length;
        out.writeMark(2 + 4 * cnt);
        out.writeMark(cnt);
        for (int i = 0; i < cnt; i++) {
            for (int j = 0; j < 4; j++) {
                out.writeByte(colors[i][j]);
            }
        }
    }

    protected void writeUseSelFs() throws IOException {
        out.writeMark(0x0160);
        out.writeMark(0x0002);
        out.writeMark(0x0000);
    }

  
    /**
     * Writes a sheet entry with a four-byte zero placeholder and returns the placeholder's
     * position, so the caller can seek back later and store the real offset. Length 8 =
     * placeholder (4) + flag word (2) + length byte (1) + encoding byte (1), plus the name's
     * bytes.
     */
    protected long writeBoundSheet(int dataOffset, Integer attr, String name) throws IOException {
        out.writeMark(0x0085);
        int len = name.length();
        boolean unicode = BitFlags.needsUnicode(name);
        out.writeMark(8 + (unicode ? 2 * len : len));
        // Taken before the placeholder is written, so the returned value points at the placeholder
        // itself.
        long filePos = out.available();
        out.writeLengthPrefix(0);
        int flags = 0;
        if (attr != null) {
            int a = attr.intValue();
            // Bits 2 and 3 both set (attr 12 or 13) give flag 2; bit 2 alone (4, 5, 6) gives 1;
            // anything else, including null or 8, gives 0.
            if ((a & 0xC) == 0xC) flags = 2;
            else if ((a & 4) == 4) flags = 1;
        }
        // dataOffset is cast to byte, keeping its low eight bits, and shifted into the upper byte
        // beside the flags; flag 1 with dataOffset 2 gives 0x0201.
        out.writeMark(flags | ((byte) dataOffset << 8));
        // The name's character count takes a single byte, so names longer than 255 characters
        // cannot be described.
        out.writeByte(len);
        if (unicode) {
            out.writeByte(1);
            out.writeUtf(name);
        } else {
            out.writeByte(0);
            out.writeString(name);
        }
        return filePos;
    }
    

    /**
     * Length 4, holding the same constant word twice.
     */
    protected void writeCountry() throws IOException {
        out.writeMark(0x008C);
        out.writeMark(0x0004);
        out.writeMark(0x0056);
        out.writeMark(0x0056);
    }

    /**
     * Length 8: four words, the first repeating the record type.
     */
    protected void writeSupportingInfo() throws IOException {
        out.writeMark(0x01C1);
        out.writeMark(0x0008);
        out.writeMark(0x01C1);
        out.writeMark(0x0000);
        out.writeMark(0x348D);
        out.writeMark(0x0002);
    }

    protected void writeRawRecord(byte[] bytes) throws IOException {
        out.writeByteArray(bytes);
    }

    // SST writing state: open record start, bytes written to it, pending string and its width
    private int sstBlockStart;
    /**
     * Bytes written to the open record's payload; it is reset only when a continuation record is
     * opened.
     */
    private int sstBlockSize;
    /**
     * Text still to be written; writeSstString shortens it each time it splits.
     */
    private String currentString;
    private boolean currentWideChar;
    

    /**
     * Writes the shared-string table: a header with two counts, then for each string a header
     * chosen by its layout type, its characters, optional formatting runs and an optional 16-byte
     * block. Before each piece the running size is checked against 8224, and a continuation record
     * is opened if the piece would not fit; headers, runs and the block are never split, while
     * text may be split by writeSstString. strings and riches are parallel vectors of equal size.
     */
    protected void writeRichStrings(Vector strings, Vector riches) throws IOException {
        out.writeMark(0x00FC);
        // Remembers where the length word sits; the zero written next is a placeholder, patched
        // whenever this record is closed.
        sstBlockStart = out.available();
        out.writeMark(0x0000);

        int totalRefs = strings.size();
        // Both counts are the vector size, so every entry counts as unique and referenced once.
        out.writeLengthPrefix(totalRefs); sstBlockSize += 4;
        out.writeLengthPrefix(totalRefs); sstBlockSize += 4;

        byte[] extra = new byte[16];
        // Fixed content of the 16-byte block added for layout types 4, 5, 12 and 13.
        extra[0] = 1; extra[2] = 12; extra[4] = 6; extra[6] = 55;

        for (int idx = 0; idx < totalRefs; idx++) {
            currentString = (String) strings.elementAt(idx);
            // Carriage returns become line feeds before the length is taken; the swap is one
            // character for one, so the count is unchanged.
            if (currentString.indexOf("\r") > -1) currentString = currentString.replaceAll("\r", "\n");

            int[][] layout = (int[][]) riches.elementAt(idx);
            int charCount = currentString.length();
            // layout[0][0] is the option byte: bit 0 marks two-byte characters, bit 2 adds the
            // 16-byte block with a four-byte size, bit 3 adds a run count and rows
            // layout[1..entries] as runs. The header is 3 bytes plus 4 for bit 2 and 2 for bit 3,
            // giving the 3, 7, 5 and 9 checked below.
            int layoutType = layout[0][0];
            int entries = layout.length - 1;

            switch (layoutType) {
                case 0:
                case 1:
                    if (sstBlockSize + 3 > 8224) writeSstContinue();
                    out.writeMark(charCount); sstBlockSize += 2;
                    out.writeByte(layoutType); sstBlockSize += 1;
                    break;
                case 4:
                case 5:
                    if (sstBlockSize + 7 > 8224) writeSstContinue();
                    out.writeMark(charCount); sstBlockSize += 2;
                    out.writeByte(layoutType); sstBlockSize += 1;
                    out.writeLengthPrefix(16); sstBlockSize += 4;
                    break;
                case 8:
                case 9:
                    if (sstBlockSize + 5 > 8224) writeSstContinue();
                    out.writeMark(charCount); sstBlockSize += 2;
                    out.writeByte(layoutType); sstBlockSize += 1;
                    out.writeMark(entries); sstBlockSize += 2;
                    break;
                case 12:
                case 13:
                    if (sstBlockSize + 9 > 8224) writeSstContinue();
                    out.writeMark(charCount); sstBlockSize += 2;
                    out.writeByte(layoutType); sstBlockSize += 1;
                    out.writeMark(entries); sstBlockSize += 2;
                    out.writeLengthPrefix(16); sstBlockSize += 4;
                    break;
            }

            // Wide text for the odd types 1, 5, 9 and 13, matching bit 0 of the option byte just
            // written.
            currentWideChar = (layoutType != 0 && layoutType != 4 && layoutType != 8 && layoutType != 12);
            // The header is already in place, so only the text itself may spill into a
            // continuation record.
            writeSstString();

            // Write run data for rich text
            if (layoutType == 8 || layoutType == 9 || layoutType == 12 || layoutType == 13) {
                // Each run is layout[r][0] and layout[r][1] as two words, 4 bytes, moved whole
                // into a new record when needed.
                for (int r = 1; r <= entries; r++) {
                    if (sstBlockSize + 4 > 8224) writeSstContinue();
                    out.writeMark(layout[r][0]);
                    out.writeMark(layout[r][1]);
                    sstBlockSize += 4;
                }
            }

            if (layoutType == 4 || layoutType == 5 || layoutType == 12 || layoutType == 13) {
                if (sstBlockSize + 16 > 8224) writeSstContinue();
                out.writeByteArray(extra);
                sstBlockSize += 16;
            }
        }

        // Patches whichever record is still open, then returns to the end so later writes append.
        int savePos = out.available();
        out.seekTo(sstBlockStart);
        out.writeMark(sstBlockSize);
        out.seekTo(savePos);
    }

    /**
     * Closes the open record by patching its length, then opens a continuation record (type
     * 0x003C) with a placeholder length and zero size. No encoding byte is written, and it is
     * called only before headers, runs and blocks, never in the middle of text.
     */
    private void writeSstContinue() throws IOException {
        int savePos = out.available();
        out.seekTo(sstBlockStart);
        out.writeMark(sstBlockSize);
        out.seekTo(savePos);
        out.writeMark(0x003C);
        sstBlockStart = out.available();
        out.writeMark(0);
        sstBlockSize = 0;
    }

    /**
     * The whole text is written when it fits in the room left up to 8224 bytes. Otherwise as many
     * whole characters as fit go first, the record is closed, a continuation record starts with a
     * repeated encoding byte, and the method recurses on the remainder, which may split again for
     * very long text.
     */
    private void writeSstString() throws IOException {
        int dataBytes = currentWideChar ? 2 * currentString.length() : currentString.length();
        if (sstBlockSize + dataBytes <= 8224) {
            if (currentWideChar) { out.writeUtf(currentString); sstBlockSize += 2 * currentString.length(); }
            else { out.writeString(currentString); sstBlockSize += currentString.length(); }
            return;
        }

        // Whole characters only: with 8221 bytes used and wide text, (8224 - 8221) / 2 = 1
        // character fits and one byte stays empty. With 8220 used and a 5-character wide string, 2
        // characters fit and the other 3 (6 bytes) follow the new flag byte, ending at size 7.
        int charsFitting = (8224 - sstBlockSize) / (currentWideChar ? 2 : 1);
        String piece = currentString.substring(0, charsFitting);
        currentString = currentString.substring(charsFitting, currentString.length());
        if (currentWideChar) { out.writeUtf(piece); sstBlockSize += 2 * charsFitting; }
        else { out.writeString(piece); sstBlockSize += charsFitting; }

        int savePos = out.available();
        out.seekTo(sstBlockStart);
        out.writeMark(sstBlockSize);
        out.seekTo(savePos);
        out.writeMark(0x003C);
        sstBlockStart = out.available();
        out.writeMark(0);
        // The continuation repeats the encoding flag before the remaining characters, which is why
        // its size starts at 1.
        out.writeByte(currentWideChar ? 1 : 0);
        sstBlockSize = 1;
        writeSstString();
    }
    

    /**
     * Length 0x0015 = 21: the type repeated (2), 10 zero bytes, 0x0015 (2), two zeros, a word that
     * is 0 for the first sheet and 2 otherwise, two more zeros and a final byte.
     */
    protected void writeSheetViewInfo(boolean isFirstSheet) throws IOException {
        out.writeMark(0x0863);
        out.writeMark(0x0015);
        out.writeMark(0x0863);
        out.writeZeros(10);
        out.writeMark(0x0015);
        out.writeZeros(2);
        if (isFirstSheet) out.writeZeros(2); else out.writeMark(2);
        out.writeZeros(2);
        out.writeByte(0x8A);
    }

    protected void writeEof() throws IOException {
        out.writeMark(0x000A);
        out.writeMark(0x0000);
    }

    /**
     * When external is false, the payload is read from the helper's data row that preFix maps to:
     * column 0 a base path, column 1 a file path, column 3 an array of sheet names. The combined
     * path is normalised and written behind a code character, then each sheet name with its length
     * and encoding flag, spilling into continuation records at 8224 bytes. When external is true,
     * a fixed 4-byte payload of sheetIdx and preFix is written instead.
     */
    protected void writeExternalLink(int preFix, int sheetIdx, boolean external, SheetFormulaHelper helper) throws IOException {
        if (!external) {
            if (helper == null) return;
            DoorData names = helper.getContext();
            int dataIdx = helper.getNameCount(preFix);
            
            String rawPath = (String) names.getAt(dataIdx, 0);
            String filePath = (String) names.getAt(dataIdx, 1);
            String[] sheetNames = (String[]) names.getAt(dataIdx, 3);
            
            // Nothing is written without a file path and sheet names
            if (filePath == null || sheetNames == null) return;
            
            out.writeMark(0x01AE);
            
            // Build the file path for reference
            if (filePath.length() > 0 && (filePath.charAt(0) == File.separatorChar || filePath.charAt(0) == '/')) {
                filePath = filePath.substring(1);
            }
            String fullFile;
            if (rawPath != null && rawPath.length() != 0) {
                fullFile = rawPath + filePath;
                // A missing base path or a result over 255 characters becomes "#REF!", which then
                // takes the plain branch below with code 1.
                if (fullFile.length() > 255) fullFile = "#REF!";
            } else {
                fullFile = "#REF!";
            }
            
            int pathCode = 1;
            // A web or FTP address gets code 5 and the character 28 in front of it.
            if (fullFile.length() > 6 && (fullFile.startsWith("http://") || fullFile.startsWith("ftp://"))) {
                pathCode = 5; // URI
                fullFile = String.valueOf((char)28) + fullFile;
            } else if (fullFile.charAt(0) == File.separatorChar) {
                if (UIConstants.OS == 1 && fullFile.startsWith("/run/user/1000/gvfs")) {
                    // indicates this is a mounted network path on local machine
                    fullFile = "@" + fullFile.substring(1);
                } else if (UIConstants.OS != 1) fullFile = "@" + fullFile.substring(2);
            } else if (fullFile.charAt(1) == ':') {
                // A drive path drops the colon and the separator after it and uses backslashes:
                // "C:/data/a.xls" becomes "Cdata\a.xls".
                fullFile = fullFile.substring(0, 1) + fullFile.substring(3);
                fullFile = fullFile.replaceAll("/", "\\\\");
            }
            
            int pathLen = fullFile.length();
            // 7 = sheet count (2) + path length word (2) + encoding byte (1) + the prefix
            // characters 1 and pathCode at one byte each. In UTF-16 those two become words and
            // each path character takes two bytes, giving 9 + 2 * pathLen.
            int fileNameLen = 7 + pathLen;
            boolean hasUnicodePath = BitFlags.needsUnicode(fullFile);
            if (hasUnicodePath) fileNameLen = 9 + 2 * pathLen;
            
            int sheetCount = sheetNames.length;
            boolean[] unicodeSheets = new boolean[sheetCount];
            boolean useContinue = false;
            int sheetLoopEnd = sheetCount;
            // Adds 3 bytes (length word and encoding byte) plus the name's bytes for each sheet
            // while the total stays below 8224; the first name that does not fit is kept in
            // sheetLoopEnd, and only the names before it count toward this record's length.
            for (int i = 0; i < sheetCount; i++) {
                String sName = sheetNames[i];
                int sNameLen = sName.length();
                unicodeSheets[i] = BitFlags.needsUnicode(sName);
                if (unicodeSheets[i]) {
                    if (fileNameLen + 3 + 2 * sNameLen >= 8224) {
                        sheetLoopEnd = i;
                        useContinue = true;
                        break;
                    } else fileNameLen += 3 + 2 * sNameLen;
                } else {
                    if (fileNameLen + 3 + sNameLen >= 8224) {
                        sheetLoopEnd = i;
                        useContinue = true;
                        break;
                    } else fileNameLen += 3 + sNameLen;
                }
            }
            
            // sheetCount covers every name, including those placed in continuation records.
            out.writeMark(fileNameLen);
            out.writeMark(sheetCount);
            // The character count includes the two prefix characters written before the path.
            out.writeMark(pathLen + 2);
            if (hasUnicodePath) {
                out.writeByte(1);
                out.writeMark(1);
                out.writeMark(pathCode);
                out.writeUtf(fullFile);
            } else {
                out.writeByte(0);
                out.writeByte(1);
                out.writeByte(pathCode);
                out.writeString(fullFile);
            }
            
            // On reaching sheetLoopEnd, the next group is sized the same way starting from 0,
            // since a continuation record has no fixed fields here, and its type 0x003C and size
            // are written; the sizing may set a new sheetLoopEnd for a further split.
            for (int i = 0; i < sheetCount; i++) {
                if (useContinue && i == sheetLoopEnd) {
                    // Sheet names from here on go into a CONTINUE record
                    useContinue = false;
                    fileNameLen = 0;
                    for (int j = sheetLoopEnd; j < sheetCount; j++) {
                        String sName = sheetNames[j];
                        int sNameLen = sName.length();
                        unicodeSheets[j] = BitFlags.needsUnicode(sName);
                        
                        if (unicodeSheets[j]) {
                            if (fileNameLen + 3 + 2 * sNameLen >= 8224) {
                                sheetLoopEnd = j;
                                useContinue = true;
                                break;
                            } else fileNameLen += 3 + 2 * sNameLen;
                        } else {
                            if (fileNameLen + 3 + sNameLen >= 8224) {
                                sheetLoopEnd = j;
                                useContinue = true;
                                break;
                            } else fileNameLen += 3 + sNameLen;
                        }
                    }
                    out.writeMark(0x003C);
                    out.writeMark(fileNameLen);
                }
                String sName = sheetNames[i];
                out.writeMark(sName.length());
                if (unicodeSheets[i]) {
                    out.writeByte(1);
                    out.writeUtf(sName);
                } else {
                    out.writeByte(0);
                    out.writeString(sName);
                }
            }
            filePath = null;
        } else {
            // Fixed payload of sheetIdx then preFix; helper is not consulted.
            out.writeMark(0x01AE);
            out.writeMark(4);
            out.writeMark(sheetIdx);
            out.writeMark(preFix);
        }
    }
    
        
    /**
     * Length 4: sheetIdx then refCount as words.
     */
    protected void writeXctRef(int sheetIdx, int refCount) throws IOException {
        out.writeMark(0x0059);
        out.writeMark(0x0004);
        out.writeMark(sheetIdx);
        out.writeMark(refCount);
    }
    
   
    /**
     * The length word holds a placeholder 4, followed by recType and flags as bytes and len as a
     * word; the returned position of that length word is what backpatchLength expects once the
     * caller has written the rest of the payload.
     */
    protected int writeRecordStart(int recType, int flags, int len) throws IOException {
        out.writeMark(0x005A);
        int pos = out.available();
        out.writeMark(4);
        out.writeByte(recType);
        out.writeByte(flags);
        out.writeMark(len);
        return pos;
    }
    
   
    /**
     * A marker byte 1 followed by offset in the form writeLongValue writes.
     */
    protected void writeSheetOffset(long offset) throws IOException {
        out.writeByte(1);
        out.writeLongValue(offset);
    }
    
  
    /**
     * 9 bytes: one byte, one word, four zero bytes and a zero word.
     */
    protected void writeFormulaRef(int rowOrSheet, int colOrSheet) throws IOException {
        out.writeByte(rowOrSheet);
        out.writeMark(colOrSheet);
        out.writeLengthPrefix(0);
        out.writeMark(0);
    }
   
    /**
     * Marker byte 2, the character count, an encoding flag, then the text at one or two bytes per
     * character.
     */
    protected void writeFormulaString(String fnName) throws IOException {
        out.writeByte(2);
        out.writeMark(fnName.length());
        if (BitFlags.needsUnicode(fnName)) {
            out.writeByte(1);
            out.writeUtf(fnName);
        } else {
            out.writeByte(0);
            out.writeString(fnName);
        }
    }
    
    
    /**
     * Stores the bytes written since the length word at mark: current position minus mark minus
     * the word's own 2 bytes. With mark 100, the 4 bytes writeRecordStart writes after it and one
     * 9-byte writeFormulaRef, the position is 115 and 13 is stored; the stream is left at the end
     * so writing continues.
     */
    protected void backpatchLength(int mark) throws IOException {
        int off = out.available();
        out.seekTo(mark);
        out.writeMark(off - mark - 2);
        out.seekTo(off);
    }
    
   
    /**
     * Length 12 + text bytes: zero word (2), four zero bytes, length byte (1), encoding byte (1)
     * and two trailing constant words (4); "Total" gives 17, or 22 in UTF-16.
     */
    protected void writeNameRecord(String name) throws IOException {
        out.writeMark(0x0023);
        int len = name.length();
        int totalLen = 12 + len;
        boolean unicode = BitFlags.needsUnicode(name);
        if (unicode) totalLen = 12 + 2 * len;
        out.writeMark(totalLen);
        out.writeMark(0);
        out.writeLengthPrefix(0);
        out.writeByte(len);
        if (unicode) {
            out.writeByte(1);
            out.writeUtf(name);
        } else {
            out.writeByte(0);
            out.writeString(name);
        }
        out.writeMark(0x0002);
        out.writeMark(0x171C);
    }
    
    
    /**
     * Length = count word (2) + 6 per reference (ref[0..2] as three words), so three references
     * give 20.
     */
    protected void writeExternSheet(Vector refs) throws IOException {
        int cnt = refs.size();
        out.writeMark(0x0017);
        out.writeMark(2 + cnt * 6);
        out.writeMark(cnt);
        int[] ref = null;
        for (int i = 0; i < cnt; i++) {
            ref = (int[]) refs.elementAt(i);
            out.writeMark(ref[0]);
            out.writeMark(ref[1]);
            out.writeMark(ref[2]);
        }
        ref = null;
    }
    
  
    /**
     * The length is patched from the bytes actually written, so formula and name may be any size;
     * a null rawName writes nothing. Exact names are tested case-insensitively first, then a
     * case-sensitive "_xlfn" prefix, so "_XLFN.RTD" still matches its exact test while "_XLFN.FOO"
     * falls through to extra.
     */
    protected void writeNameDefinition(int scope, byte[] formula, int extra, String rawName, int offset) throws IOException {
        if (rawName == null) return;
        out.writeMark(0x0018);
        out.writeMark(0);
        // mark is the position just after the placeholder length, so the final patch seeks to mark
        // - 2 and stores end - mark.
        int mark = out.available();
        if (rawName.equalsIgnoreCase("_xlfn.BATHTEXT")) out.writeMark(0x000B);
        else if (rawName.equalsIgnoreCase("_xlfn.RTD")) out.writeMark(0x038B);
        else if (rawName.equalsIgnoreCase("Print_Titles")) out.writeMark(0x0020);
        else if (rawName.startsWith("_xlfn")) out.writeMark(0x000B);
        else out.writeMark(extra);
        out.writeByte(0);
        // Print_Titles declares a length of 1 and writes a fixed word in place of its text further
        // down.
        if (!rawName.equalsIgnoreCase("Print_Titles")) out.writeByte(rawName.length());
        else out.writeByte(1);
        // The formula-length field leaves out the last offset bytes, though the whole array is
        // appended later and counted in the record length. Without a formula, "_xlfn" names
        // declare 2 bytes for the word added at the end, and others declare 0.
        if (formula != null) out.writeMark(formula.length - offset);
        else {
            if (rawName.startsWith("_xlfn")) out.writeMark(2); else out.writeMark(0);
        }
        out.writeMark(0);
        out.writeMark(scope);
        out.writeLengthPrefix(0);
        if (!rawName.equalsIgnoreCase("Print_Titles")) {
            if (BitFlags.needsUnicode(rawName)) {
                out.writeByte(1);
                out.writeUtf(rawName);
            } else {
                out.writeByte(0);
                out.writeString(rawName);
            }
        } else {
            out.writeMark(0x0700);
        }
        if (formula != null) out.writeByteArray(formula);
        else {
            if (rawName.startsWith("_xlfn")) out.writeMark(0x1D1C);
        }
        int end = out.available();
        out.seekTo(mark - 2);
        out.writeMark(end - mark);
        out.seekTo(end);
    }

  
    /**
     * Length 27 = five words (10), four zero bytes, rs (2), a ';' byte (1) and five more words
     * (10); ce is written before cs, ce is capped at 0xFFFF and visibility at 255.
     */
    protected void writeBuiltinName(int xi, int rs, int re, int ce, int cs, int sheetRef, int visibility, int scope) throws IOException {
        out.writeMark(0x0018);
        out.writeMark(27);
        out.writeMark(xi);
        out.writeMark(0x0100);
        out.writeMark(0x000B);
        out.writeMark(0);
        out.writeMark(scope);
        out.writeLengthPrefix(0);
        out.writeMark(rs);
        out.writeByte(';');
        out.writeMark(re);
        out.writeMark(ce > 0xFFFF ? 0xFFFF : ce);
        out.writeMark(cs);
        out.writeMark(sheetRef);
        out.writeMark(visibility > 255 ? 255 : visibility);
    }
    
    /**
     * Length 16 + range bytes: five words (10), four zero bytes, a zero byte and the index byte
     * from builtinNameIndex; a 9-byte range gives 25.
     */
    protected void writeNamedRange(String name, int refSheet, byte[] range) throws IOException {
        out.writeMark(0x0018);
        out.writeMark(16 + range.length);
        out.writeMark(0x0021);
        out.writeMark(0x0100);
        out.writeMark(range.length);
        out.writeMark(0);
        out.writeMark(refSheet);
        out.writeLengthPrefix(0);
        out.writeByte(0);
        out.writeByte(builtinNameIndex(name));
        out.writeByteArray(range);
    }

    /**
     * Case-insensitive; any unrecognised name returns 13, the same as "DataBase".
     */
    private int builtinNameIndex(String nm) {
        if ("Extract".equalsIgnoreCase(nm)) return 3;
        if ("DataBase".equalsIgnoreCase(nm)) return 13;
        if ("Criteria".equalsIgnoreCase(nm)) return 5;
        return 13;
    }
    
   
    /**
     * Calls each helper twice: with isHalf false it writes nothing and returns {entry count, byte
     * size}, then with true it emits the entries. The header sits between the passes, so its
     * length and count come from the first pass. Both passes test the same fields in the same
     * order, so the totals match the output as long as style and table are unchanged in between.
     */
    protected void writeConditionalFormats(CellStyle2 style, AttrTable table) throws IOException {
        out.writeMark(0x088D);
        int[] attrs = writeCellAttributes(style, false);
        int[] borders = writeBorders(style, false);
        int[] fontColors = writeFontColorBlock(style, false, table);
        // 18 = repeated type (2), 10 zero bytes, the four-byte value 3 and the entry-count word
        // (2).
        out.writeMark(18 + borders[1] + attrs[1] + fontColors[1]);
        out.writeMark(0x088D);
        out.writeZeros(10);
        out.writeLengthPrefix(3);
        out.writeMark(borders[0] + attrs[0] + fontColors[0]);
        writeCellAttributes(style, true);
        writeBorders(style, true);
        writeFontColorBlock(style, true, table);
    }
    
    /**
     * Counts or writes one 12-byte fill entry (type word, length word, 8-byte colour) when the
     * style has a fill and getFillType returns -1; a null colour adds nothing and result stays {0,
     * 0}.
     */
    private int[] writeFontColorBlock(CellStyle2 cs, boolean isHalf, AttrTable attrs) throws IOException {
        int[] result = new int[2];
        int id = CellAttributes3.getFillType(attrs, 268435479, cs.styleIndex);
        if (cs.hasFill() && id == -1) {
            Color fontColor = CellAttributes3.getFillColor(attrs, 268435479, cs.styleIndex);
            if (fontColor == null) return result;
            if (isHalf) { out.writeMark(0x0002); out.writeMark(12); writeColor(fontColor); }
            result[0]++;
            result[1] += 12;
        }
        return result;
    }

 
    /**
     * Each border that is flagged and has a non-negative type adds a 14-byte entry: type word,
     * length word, an 8-byte colour (black when none is set) and a style word from
     * writeBorderStyle. Sides are checked left, right, top, bottom, vertical, horizontal, each
     * with its own entry type.
     */
    private int[] writeBorders(CellStyle2 cs, boolean isHalf) throws IOException {
        int[] result = new int[2];
        if (cs.hasLeftBorder && cs.leftBorderType >= 0) {
            if (isHalf) { out.writeMark(0x0008); out.writeMark(14); int bs = cs.leftBorderType; float bw = cs.leftBorderWidth; Color c = cs.leftBorderColor; if (c == null) c=Color.BLACK; writeColor(c); writeBorderStyle(ColorMapReader.getBorderStyleName(bs, bw)); }
            result[0]++; result[1] += 14;
        }
        if (cs.hasRightBorder && cs.rightBorderType >= 0) {
            if (isHalf) { out.writeMark(0x0009); out.writeMark(14); int bs = cs.rightBorderType; float bw = cs.rightBorderWidth; Color c = cs.rightBorderColor; if (c == null) c=Color.BLACK; writeColor(c); writeBorderStyle(ColorMapReader.getBorderStyleName(bs, bw)); }
            result[0]++; result[1] += 14;
        }
        if (cs.hasTopBorder && cs.topBorderType >= 0) {
            if (isHalf) { out.writeMark(0x0006); out.writeMark(14); int bs = cs.topBorderType; float bw = cs.topBorderWidth; Color c = cs.topBorderColor; if (c == null) c=Color.BLACK; writeColor(c); writeBorderStyle(ColorMapReader.getBorderStyleName(bs, bw)); }
            result[0]++; result[1] += 14;
        }
        if (cs.hasBottomBorder && cs.bottomBorderType >= 0) {
            if (isHalf) { out.writeMark(0x0007); out.writeMark(14); int bs = cs.bottomBorderType; float bw = cs.bottomBorderWidth; Color c = cs.bottomBorderColor; if (c == null) c=Color.BLACK; writeColor(c); writeBorderStyle(ColorMapReader.getBorderStyleName(bs, bw)); }
            result[0]++; result[1] += 14;
        }
        if (cs.hasVerticalBorder && cs.verticalBorderType >= 0) {
            if (isHalf) { out.writeMark(0x000B); out.writeMark(14); int bs = cs.verticalBorderType; float bw = cs.verticalBorderWidth; Color c = cs.verticalBorderColor; if (c == null) c=Color.BLACK; writeColor(c); writeBorderStyle(ColorMapReader.getBorderStyleName(bs, bw)); }
            result[0]++; result[1] += 14;
        }
        if (cs.hasHorizontalBorder && cs.horizontalBorderType >= 0) {
            if (isHalf) { out.writeMark(0x000C); out.writeMark(14); int bs = cs.horizontalBorderType; float bw = cs.horizontalBorderWidth; Color c = cs.horizontalBorderColor; if (c == null) c=Color.BLACK; writeColor(c); writeBorderStyle(ColorMapReader.getBorderStyleName(bs, bw)); }
            result[0]++; result[1] += 14;
        }
        return result;
    }

    /**
     * Maps a style name from ColorMapReader to a code from 1 to 13; any other string writes 0.
     */
    private void writeBorderStyle(String s) throws IOException {
        if (s.equals("thin")) out.writeMark(1);
        else if (s.equals("medium")) out.writeMark(2);
        else if (s.equals("dashed")) out.writeMark(3);
        else if (s.equals("dotted")) out.writeMark(4);
        else if (s.equals("thick")) out.writeMark(5);
        else if (s.equals("double")) out.writeMark(6);
        else if (s.equals("hair")) out.writeMark(7);
        else if (s.equals("mediumDashed")) out.writeMark(8);
        else if (s.equals("dashDot")) out.writeMark(9);
        else if (s.equals("mediumDashDot")) out.writeMark(10);
        else if (s.equals("dashDotDot")) out.writeMark(11);
        else if (s.equals("mediumDashDotDot")) out.writeMark(12);
        else if (s.equals("slantDashDot")) out.writeMark(13);
        else out.writeMark(0);
    }

   
    /**
     * Counts or writes font entries in a fixed order: colour (12 bytes), bold (6, weight 700),
     * underline (6, value 2 when underlineType is 3, else 1), italic (5) and strikethrough (5).
     * Underline and strikethrough also need a positive type.
     */
    private int[] writeCellAttributes(CellStyle2 cs, boolean isHalf) throws IOException {
        int[] result = new int[2];
        if (cs.hasFontColor && cs.fontColor != null) {
            if (isHalf) { out.writeMark(0x0005); out.writeMark(12); writeColor(cs.fontColor); }
            result[0]++; result[1] += 12;
        }
        if (cs.bold) {
            if (isHalf) { out.writeMark(0x0019); out.writeMark(6); out.writeMark(700); }
            result[0]++; result[1] += 6;
        }
        if (cs.hasUnderline && cs.underlineType > 0) {
            if (isHalf) { out.writeMark(0x001A); out.writeMark(6); if (cs.underlineType == 3) out.writeMark(2); else out.writeMark(1); }
            result[0]++; result[1] += 6;
        }
        if (cs.italic) {
            if (isHalf) { out.writeMark(0x001C); out.writeMark(5); out.writeByte(1); }
            result[0]++; result[1] += 5;
        }
        if (cs.hasStrikethrough && cs.strikethroughType > 0) {
            if (isHalf) { out.writeMark(0x001D); out.writeMark(5); out.writeByte(1); }
            result[0]++; result[1] += 5;
        }
        return result;
    }

    /**
     * 8 bytes: a constant word, a zero word, then red, green, blue and alpha as one byte each.
     */
    private void writeColor(Color c) throws IOException {
        out.writeMark(0xFF05);
        out.writeMark(0x0000);
        out.writeByte(c.getRed());
        out.writeByte(c.getGreen());
        out.writeByte(c.getBlue());
        out.writeByte(c.getAlpha());
    }
    

    /**
     * Length 88 = repeated type (2) + 10 zero bytes + the four-byte 144 + styleId + two count
     * words (4) + the two 17-character names at two bytes per character (68).
     */
    protected void writeTableStyle(int styleId) throws IOException {
        out.writeMark(0x088E);
        out.writeMark(88);
        out.writeMark(0x088E);
        out.writeZeros(10);
        out.writeLengthPrefix(144 + styleId);
        out.writeMark(17);
        out.writeMark(17);
        out.writeChars("TableStyleMedium2".toCharArray());
        out.writeChars("PivotStyleLight16".toCharArray());
    }
    

    /**
     * Length 20 + 2 per character: repeated type (2), 10 zeros, the word 4, four-byte cacheType
     * and the count word (2), then the name; a 10-character name gives 40.
     */
    protected void writePivotTableStyle(String styleName, int cacheType) throws IOException {
        out.writeMark(0x088F);
        out.writeMark(20 + styleName.length() * 2);
        out.writeMark(0x088F);
        out.writeZeros(10);
        out.writeMark(4);
        out.writeLengthPrefix(cacheType);
        out.writeMark(styleName.length());
        out.writeChars(styleName.toCharArray());
    }
    
  
    /**
     * Length 24 = repeated type (2), 10 zero bytes and three four-byte values.
     */
    public void writeExtRecord(int p1, int p2, int p3) throws IOException {
        out.writeMark(0x0890);
        out.writeMark(24);
        out.writeMark(0x0890);
        out.writeZeros(10);
        out.writeLengthPrefix(p1);
        out.writeLengthPrefix(p2);
        out.writeLengthPrefix(p3);
    }
    

    /**
     * Length 15 + serialized bytes + HTML characters: the fixed fields are a word, two bytes,
     * three words, four zero bytes and one byte. The HTML count is stored in a single byte, and
     * its text is written at one byte per character.
     */
    protected void writeEmbeddedObject(SheetClipboard pool) throws IOException {
        byte[] serialized = pool.getBytes2();
        String htmlData = pool.getHtml();
        out.writeMark(0x0018);
        out.writeMark(15 + serialized.length + htmlData.length());
        out.writeMark(0x0001);
        out.writeByte(0);
        out.writeByte(htmlData.length());
        out.writeMark(serialized.length);
        out.writeMark(0);
        out.writeMark(pool.getSize());
        out.writeLengthPrefix(0);
        out.writeByte(0);
        out.writeString(htmlData);
        out.writeByteArray(serialized);
    }
    
   
    /**
     * Copies io.readVarInt() bytes from io to the output stream.
     */
    protected void writeDocumentInfo(DataStream io) throws IOException {
        // The count is read from io itself, so io must be positioned at that count.
        DocumentFileKit.copyBytesChunk(io, out, io.readVarInt());
    }
}
