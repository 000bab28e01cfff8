package app.zip;

import java.util.Calendar;

public class ZipUtils {

    final static int versionStored = 45;
    final static int versionNeeded = 2;
    final static int versionMade = 4;
    final static int flagDataDescriptor = 1 << 3;
    final static int methodDeflate = 10;
    final static int extraLength = 20;
    public final static long localHeaderSignature = 0x04034B50;
    public final static long centralDirSignature = 0x02014B50;
    public final static long dataDescriptorSignature = 0x08074b50;
    private static final long sizeHighMask = 0x0ff000000L;
    private static final int crcHighMask = 0x0ff0000;
    private static final int versionZip64 = 3;
    private static final int externalFlag = 1;
    private static final int crcShift = 16;
    private static final int crcIndex = 2;
    private static final int sizeShift = 24;
    private static final int dosDateShift = 8;
    private static final int dosTimeHighMask = 0xff00;
    private static final byte[] defaultDosTime = longToLeBytes(0x2100L);

    static final int byteMask = 0x0ff;
    static final int wordMask = 0x0ffff;
    static final long intMask = 0x0ffffffffL;

    public static byte[] toDosTime(long millis) {
        // Calendar.getInstance() uses the default time zone, so the fields below are local time.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        int year = c.get(Calendar.YEAR);
        if (year < 1980) {
            return copyBytes(defaultDosTime);
        } else {
            // Packs years since 1980, month, day, hour, minute and seconds halved into one 32-bit
            // value; 2000-01-01 00:00:00 gives (20<<25)|(1<<21)|(1<<16) = 0x28210000, written as
            // bytes 00 00 21 28. Odd seconds round down.
            long value = ((year - 1980) << 25) | ((c.get(Calendar.MONTH) + 1) << 21)
                    | ((c.get(Calendar.DATE)) << 16) | (c.get(Calendar.HOUR_OF_DAY) << 11)
                    | (c.get(Calendar.MINUTE) << 5) | (c.get(Calendar.SECOND) >> 1);
            return longToLeBytes(value);
        }
    }

    /**
     * Returns a new array of the same length, or null for null.
     */
    static byte[] copyBytes(byte[] bytes) {
        if (bytes != null) {
            byte[] ret = new byte[bytes.length];
            System.arraycopy(bytes, 0, ret, 0, ret.length);
            return ret;
        }
        return null;
    }

    /**
     * Keeps only the low 32 bits, least significant byte first: 0x12345678 gives 78 56 34 12.
     */
    public static byte[] longToLeBytes(long value) {
        byte[] ret = new byte[4];
        ret[0] = (byte) (value & byteMask);
        ret[1] = (byte) ((value & 0x0ff00) >> 8);
        ret[2] = (byte) ((value & 0x0ff0000) >> 16);
        ret[3] = (byte) ((value & 0x0ff000000L) >> 24);
        return ret;
    }

    /**
     * Keeps the low 16 bits, least significant first, and drops higher bits: 0x12345 gives 45 23.
     */
    public static byte[] intToLeBytes(int value) {
        byte[] ret = new byte[2];
        ret[0] = (byte) (value & byteMask);
        ret[1] = (byte) ((value & 0x0ff00) >> 8);
        return ret;
    }
}
