package app.recent;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders the local rows of the recent file list, most recently modified first; rows without a
 * date go last. Column 2 of a row holds its modified date.
 */
class RecentRowComparator implements Comparator {

    final RecentFilePanel owner;

    RecentRowComparator(RecentFilePanel owner) {
        this.owner = owner;
    }

    public int compare(Object o1, Object o2) {
        return compareModified((Object[]) o1, (Object[]) o2);
    }

    static int compareModified(Object[] row1, Object[] row2) {
        Date d1 = (Date) row1[2];
        Date d2 = (Date) row2[2];
        if (d1 == null) {
            return d2 == null ? 0 : 1;
        }
        if (d2 == null) {
            return -1;
        }
        return d2.compareTo(d1);
    }
}
