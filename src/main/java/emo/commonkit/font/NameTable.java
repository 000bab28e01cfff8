/*
 * Reads the name table header and builds one NameRecord per entry; the static ids are the
 * platform, encoding and name id values NameRecord tests against.
 */
package emo.commonkit.font;

import java.io.IOException;

public class NameTable extends FontTable {
    public static int recordSize = 6 * UINT16_SIZE;

    public static int macintoshPlatform = 1;
    public static int windowsPlatform = 3;
    public static int unicodePlatform = 0;
    public static int unicodeEncodingBmp = 1;
    public static int englishLanguage = 0;
    public static int familyNameId = 1;
    public static int styleNameId = 2;

    private NameRecord[] records;

    private int nameCount;
    int stringOffset;

    public NameRecord[] getRecords() {
        return records;
    }

    public NameTable(TableFileReader reader, long offset, long size) throws IOException {
        super(reader, offset, size);
        tag = "name";
        // Skips the format field to reach the record count and string storage offset.
        reader.seek(offset + UINT16_SIZE);
        nameCount = reader.readUnsignedShort();
        stringOffset = reader.readUnsignedShort();

        // stringOffset is already set here because each NameRecord uses it to find its string.
        records = new NameRecord[nameCount];
        for (int i = 0; i < nameCount; i++) {
            records[i] = new NameRecord(this, i);
        }
    }

}
