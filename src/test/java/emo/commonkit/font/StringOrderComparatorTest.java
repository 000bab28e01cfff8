package emo.commonkit.font;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The font-name order that puts Chinese, Japanese and Korean font names ahead of the others. */
class StringOrderComparatorTest {

	@Test
	void cjkNamesComeFirstEachGroupInStringOrder() {
		List<Object> names = new ArrayList<>(List.of("Times", "宋体", "Arial", "ＭＳ 明朝", "黑体", "Courier"));
		names.sort(new StringOrderComparator());
		assertEquals(List.of("宋体", "黑体", "ＭＳ 明朝", "Arial", "Courier", "Times"), names);
	}
}
