package app.template.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

/** Sorting the recent-files and cloud-document lists by name, date or size. */
class FileComparatorTest {

	private static FileItem item(String name, long size, long time) {
		return new FileItem(null, null, "/docs/" + name, name, size, new Date(time), false, false, null, 0, null);
	}

	private static List<String> names(List<FileItem> items) {
		List<String> out = new ArrayList<>();
		for (FileItem i : items) {
			out.add(i.getName());
		}
		return out;
	}

	private static List<FileItem> sample() {
		List<FileItem> l = new ArrayList<>();
		l.add(item("b.doc", 300, 2000));
		l.add(item("a.xls", 100, 3000));
		l.add(item("c.ppt", 200, 1000));
		return l;
	}

	@Test
	void byNameAndByDateBothWays() {
		List<FileItem> l = sample();
		l.sort(new FileComparator(0));
		assertEquals(List.of("a.xls", "b.doc", "c.ppt"), names(l));
		l.sort(new FileComparator(2));
		assertEquals(List.of("c.ppt", "b.doc", "a.xls"), names(l));
		l.sort(new FileComparator(1));
		assertEquals(List.of("c.ppt", "b.doc", "a.xls"), names(l));
		l.sort(new FileComparator(3));
		assertEquals(List.of("a.xls", "b.doc", "c.ppt"), names(l));
	}

	@Test
	void bySizeBothWays() {
		List<FileItem> l = sample();
		l.sort(new FileComparator(4));
		assertEquals(List.of("a.xls", "c.ppt", "b.doc"), names(l));
		l.sort(new FileComparator(5));
		assertEquals(List.of("b.doc", "c.ppt", "a.xls"), names(l));
	}

	/**
	 * Expects the mend of a fault: sizes 4 and 5 never answer 0, so equal sizes compare as less both
	 * ways and Collections.sort throws "Comparison method violates its general contract" on any list
	 * of 32 or more files where sizes repeat.
	 */
	@Test
	void sortingManyFilesWithEqualSizesWorks() {
		FileItem x = item("x", 512, 1);
		FileItem y = item("y", 512, 2);
		assertEquals(0, new FileComparator(4).compare(x, y), "equal sizes compare equal");
		assertEquals(0, new FileComparator(5).compare(y, x));
		Random r = new Random(7);
		List<FileItem> l = new ArrayList<>();
		for (int i = 0; i < 200; i++) {
			l.add(item("f" + i, r.nextInt(5) * 1024, i));
		}
		for (int mode : new int[] { 4, 5 }) {
			Collections.shuffle(l, r);
			assertDoesNotThrow(() -> Collections.sort(l, new FileComparator(mode)), "mode " + mode);
			for (int i = 1; i < l.size(); i++) {
				long d = l.get(i).getSize() - l.get(i - 1).getSize();
				assertTrue(mode == 4 ? d >= 0 : d <= 0);
			}
		}
	}
}
