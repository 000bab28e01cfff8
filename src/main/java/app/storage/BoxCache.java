package app.storage;

import java.util.Arrays;

/**
 * Returns shared boxes for recently seen values, so boxing the same value again reuses one object.
 * Each type has its own cacheSize-slot array, created on first use. Its count field is the index
 * of the last used slot, or -1 when empty.
 */
public final class BoxCache {
    private static int intCount = -1;
    private static int doubleCount = -1;
    private static int longCount = -1;
    private static int stringCount = -1;
    private static int shortCount = -1;
    private static int floatCount = -1;
    private static int characterCount = -1;
    private static int cacheSize = 128;
    private static Integer[] integerCache = null;
    private static Double[] doubleCache = null;
    private static Long[] longCache = null;
    private static String[] stringCache = null;
    private static Short[] shortCache = null;
    private static Float[] floatCache = null;
    private static Character[] characterCache = null;
    private static int[] intValues = null;
    private static double[] doubleValues = null;
    private static long[] longValues = null;
    private static char[][] charArrayKeys = null;
    private static short[] shortValues = null;
    private static float[] floatValues = null;
    private static char[] charValues = null;

    public static Integer boxInt(int value) {
        // Boxing a value in -128..127 already yields a shared instance in Java, so such values
        // take no slot here.
        if (value >= -128 && value <= 127) {
            return value;
        }
        if (integerCache == null) {
            BoxCache.integerCache = new Integer[cacheSize];
            BoxCache.intValues = new int[cacheSize];
            // The count is reset here rather than in clearCaches, so a cleared cache starts empty
            // when it is rebuilt.
            intCount = -1;
        }
        for (int i = 0; i <= intCount; ++i) {
            if (BoxCache.intValues[i] != value) continue;
            return BoxCache.integerCache[i];
        }
        // When all 128 slots are used, slots 64-127 move to 0-63 and the count drops from 127 to
        // 63. The next value goes into slot 64, and the oldest 64 entries are lost.
        if (intCount >= cacheSize - 1) {
            BoxCache.shiftHalf(BoxCache.integerCache);
            System.arraycopy(BoxCache.intValues, cacheSize / 2, BoxCache.intValues, 0, cacheSize / 2);
            intCount = intCount / 2;
        }
        BoxCache.integerCache[++intCount] = new Integer(value);
        BoxCache.intValues[intCount] = value;
        return BoxCache.integerCache[intCount];
    }

    public static Long boxLong(long value) {
        if (value >= -128L && value <= 127L) {
            return value;
        }
        if (longCache == null) {
            BoxCache.longCache = new Long[cacheSize];
            BoxCache.longValues = new long[cacheSize];
            longCount = -1;
        }
        for (int i = 0; i <= longCount; ++i) {
            if (BoxCache.longValues[i] != value) continue;
            return BoxCache.longCache[i];
        }
        if (longCount >= cacheSize - 1) {
            BoxCache.shiftHalf(BoxCache.longCache);
            System.arraycopy(BoxCache.longValues, cacheSize / 2, BoxCache.longValues, 0, cacheSize / 2);
            longCount = longCount / 2;
        }
        BoxCache.longCache[++longCount] = new Long(value);
        BoxCache.longValues[longCount] = value;
        return BoxCache.longCache[longCount];
    }

    public static Double boxDouble(double value) {
        // Doubles have no small-value shortcut. Matching uses !=, so NaN never hits and adds a new
        // slot on every call, and 0.0 and -0.0 share whichever box was cached first.
        if (doubleCache == null) {
            BoxCache.doubleCache = new Double[cacheSize];
            BoxCache.doubleValues = new double[cacheSize];
            doubleCount = -1;
        }
        for (int i = 0; i <= doubleCount; ++i) {
            if (BoxCache.doubleValues[i] != value) continue;
            return BoxCache.doubleCache[i];
        }
        if (doubleCount >= cacheSize - 1) {
            BoxCache.shiftHalf(BoxCache.doubleCache);
            System.arraycopy(BoxCache.doubleValues, cacheSize / 2, BoxCache.doubleValues, 0, cacheSize / 2);
            doubleCount = doubleCount / 2;
        }
        BoxCache.doubleCache[++doubleCount] = new Double(value);
        BoxCache.doubleValues[doubleCount] = value;
        return BoxCache.doubleCache[doubleCount];
    }

    public static Short boxShort(short value) {
        if (value >= -128 && value <= 127) {
            return value;
        }
        if (shortCache == null) {
            BoxCache.shortCache = new Short[cacheSize];
            BoxCache.shortValues = new short[cacheSize];
            shortCount = -1;
        }
        for (int i = 0; i <= shortCount; ++i) {
            if (BoxCache.shortValues[i] != value) continue;
            return BoxCache.shortCache[i];
        }
        if (shortCount >= cacheSize - 1) {
            BoxCache.shiftHalf(BoxCache.shortCache);
            System.arraycopy(BoxCache.shortValues, cacheSize / 2, BoxCache.shortValues, 0, cacheSize / 2);
            shortCount = shortCount / 2;
        }
        BoxCache.shortCache[++shortCount] = new Short(value);
        BoxCache.shortValues[shortCount] = value;
        return BoxCache.shortCache[shortCount];
    }

    /**
     * As in boxDouble, NaN always takes a new slot, and 0.0 and -0.0 share one box.
     */
    public static Float boxFloat(float value) {
        if (floatCache == null) {
            BoxCache.floatCache = new Float[cacheSize];
            BoxCache.floatValues = new float[cacheSize];
            floatCount = -1;
        }
        for (int i = 0; i <= floatCount; ++i) {
            if (BoxCache.floatValues[i] != value) continue;
            return BoxCache.floatCache[i];
        }
        if (floatCount >= cacheSize - 1) {
            BoxCache.shiftHalf(BoxCache.floatCache);
            System.arraycopy(BoxCache.floatValues, cacheSize / 2, BoxCache.floatValues, 0, cacheSize / 2);
            floatCount = floatCount / 2;
        }
        BoxCache.floatCache[++floatCount] = new Float(value);
        BoxCache.floatValues[floatCount] = value;
        return BoxCache.floatCache[floatCount];
    }

    public static Character boxChar(char value) {
        if (value <= '\u007f') {
            return value;
        }
        if (characterCache == null) {
            BoxCache.characterCache = new Character[cacheSize];
            BoxCache.charValues = new char[cacheSize];
            characterCount = -1;
        }
        for (int i = 0; i <= characterCount; ++i) {
            if (BoxCache.charValues[i] != value) continue;
            return BoxCache.characterCache[i];
        }
        if (characterCount >= cacheSize - 1) {
            BoxCache.shiftHalf(BoxCache.characterCache);
            System.arraycopy(BoxCache.charValues, cacheSize / 2, BoxCache.charValues, 0, cacheSize / 2);
            characterCount = characterCount / 2;
        }
        BoxCache.characterCache[++characterCount] = new Character(value);
        BoxCache.charValues[characterCount] = value;
        return BoxCache.characterCache[characterCount];
    }

    public static String stringFromChars(char[] chars) {
        if (stringCache == null) {
            BoxCache.stringCache = new String[cacheSize];
            BoxCache.charArrayKeys = new char[cacheSize][];
            stringCount = -1;
        }
        // Searched newest first, unlike the numeric caches.
        for (int i = stringCount; i >= 0; --i) {
            if (!Arrays.equals(BoxCache.charArrayKeys[i], chars)) continue;
            return BoxCache.stringCache[i];
        }
        if (stringCount >= cacheSize - 1) {
            BoxCache.shiftHalf(BoxCache.stringCache);
            System.arraycopy(BoxCache.charArrayKeys, cacheSize / 2, BoxCache.charArrayKeys, 0, cacheSize / 2);
            stringCount = stringCount / 2;
        }
        BoxCache.stringCache[++stringCount] = new String(chars);
        // The caller's array is kept as the key, not a copy, so changing it afterwards changes
        // what later lookups match. The String copies the characters. A null array throws at new
        // String before anything is stored.
        BoxCache.charArrayKeys[stringCount] = chars;
        return BoxCache.stringCache[stringCount];
    }

    // Drops the older half of a full cache by moving the newer half to the front.
    private static void shiftHalf(Object[] array) {
        System.arraycopy(array, cacheSize / 2, array, 0, cacheSize / 2);
    }

    /**
     * Only the arrays are dropped; each count is reset when its cache is next created.
     */
    public static void clearCaches() {
        BoxCache.integerCache = null;
        BoxCache.intValues = null;
        BoxCache.doubleCache = null;
        BoxCache.doubleValues = null;
        BoxCache.longCache = null;
        BoxCache.longValues = null;
        BoxCache.stringCache = null;
        BoxCache.charArrayKeys = null;
        BoxCache.shortCache = null;
        BoxCache.shortValues = null;
        BoxCache.floatCache = null;
        BoxCache.floatValues = null;
        BoxCache.characterCache = null;
        BoxCache.charValues = null;
    }
}
