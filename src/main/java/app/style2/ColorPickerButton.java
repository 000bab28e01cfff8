package app.style2;

import java.util.List;

/**
 * One revision range as the revision tracker collects it: the range's start and end offsets, the
 * revision type, the RGB colour it is marked in, and whether it is a normal (not a filtered-out)
 * revision. Two ranges are equal when all five are, so a list holds each range once.
 */
public class ColorPickerButton {
    public final long start;
    public final long end;
    public final byte type;
    public final int rgb;
    public final boolean normal;

    public ColorPickerButton(long start, long end, byte type, int rgb, boolean normal) {
        this.start = start;
        this.end = end;
        this.type = type;
        this.rgb = rgb;
        this.normal = normal;
    }

    /**
     * The ranges of the list as one flat array, five entries a range: start (Long), end (Long),
     * type (Byte), colour (Integer) and the normal flag (Boolean), the form the tracker's range
     * queries hand out; null when the list is empty.
     */
    public static Object[] toArray(List ranges) {
        if (ranges == null || ranges.isEmpty()) {
            return null;
        }
        Object[] out = new Object[ranges.size() * 5];
        for (int i = 0; i < ranges.size(); i++) {
            ColorPickerButton r = (ColorPickerButton) ranges.get(i);
            out[i * 5] = r.start;
            out[i * 5 + 1] = r.end;
            out[i * 5 + 2] = r.type;
            out[i * 5 + 3] = r.rgb;
            out[i * 5 + 4] = r.normal;
        }
        return out;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ColorPickerButton)) {
            return false;
        }
        ColorPickerButton o = (ColorPickerButton) obj;
        return start == o.start && end == o.end && type == o.type && rgb == o.rgb && normal == o.normal;
    }

    @Override
    public int hashCode() {
        int h = Long.hashCode(start);
        h = 31 * h + Long.hashCode(end);
        h = 31 * h + type;
        h = 31 * h + rgb;
        return 31 * h + (normal ? 1 : 0);
    }
}
