package emo.commonkit.font;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Sorting font names for the font list: Latin first, then Chinese names in pinyin (GB2312) order. */
class Gb2312ComparatorTest {

	@Test
	void sortsChineseFontNamesByPinyin() {
		List<Object> names = new ArrayList<>(Arrays.asList("宋体", "黑体", "楷体", "Arial", "仿宋", "微软雅黑"));
		names.sort(new Gb2312Comparator());
		assertEquals(List.of("Arial", "仿宋", "黑体", "楷体", "宋体", "微软雅黑"), names);
	}

	@Test
	void equalNamesCompareEqual() {
		assertEquals(0, new Gb2312Comparator().compare("宋体", "宋体"));
		assertTrue(new Gb2312Comparator().compareGb2312("Arial", "Times") < 0);
	}
}
