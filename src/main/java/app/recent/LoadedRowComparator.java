package app.recent;

import java.util.Comparator;

/**
 * Orders the rows once the cloud files have joined the local ones: most recently modified first,
 * as RecentRowComparator does.
 */
class LoadedRowComparator implements Comparator {

    final RecentFileLoader owner;

    LoadedRowComparator(RecentFileLoader owner) {
        this.owner = owner;
    }

    public int compare(Object o1, Object o2) {
        return RecentRowComparator.compareModified((Object[]) o1, (Object[]) o2);
    }
}
