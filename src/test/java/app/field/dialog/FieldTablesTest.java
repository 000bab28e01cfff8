/*
 * Checks that the static arrays of FieldTables agree with each other. Per-code arrays are indexed
 * by field type id minus 50, each category lists type ids, and paired name and value arrays must
 * have matching lengths.
 */
package app.field.dialog;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The field dialog's tables, indexed by field type id minus 50. */
class FieldTablesTest {

	@Test
	void everyListedFieldHasItsEntriesAtItsTypeIdMinus50() {
		// Type id 55 is at index 5 and type id 98 is at index 48.
		assertEquals("PAGE", FieldTables.codes[55 - 50]);
		assertEquals("NUMPAGES", FieldTables.codes[98 - 50]);
		// Category 0 serves as the full list: every id in any category must also appear in it.
		int[] all = FieldTables.switchCodesByType[0];
		for (int[] category : FieldTables.switchCodesByType) {
			for (int code : category) {
				assertTrue(Arrays.stream(all).anyMatch(c -> c == code), "category 0 lacks " + code);
				// Each listed id needs a code, a name and a description at id minus 50, and a gap
				// in any of them shows up as null.
				assertNotNull(FieldTables.codes[code - 50], "code " + code);
				assertNotNull(FieldTables.fieldNames[code - 50], "name " + code);
				assertNotNull(FieldTables.descriptionsByCode[code - 50], "description " + code);
			}
		}
	}

	@Test
	void eachEntryOfASharedFormatListHasItsSwitch() {
		for (int i = 0; i < FieldTables.codes.length; i++) {
			String[] items = FieldTables.formatItemsByCode[i];
			// The check compares references, so only codes that share the secondFormatItems or
			// thirdFormatItems array are tested.
			if (items == FieldTables.secondFormatItems || items == FieldTables.thirdFormatItems) {
				assertEquals(items.length, FieldTables.optionsByCode[i].length, "code " + (i + 50));
				// Such codes need one option per format item, and the first option is the empty
				// string.
				assertEquals("", FieldTables.optionsByCode[i][0], "code " + (i + 50));
			}
		}
		assertEquals(FieldTables.formatNames.length, FieldTables.formatCodes.length);
		assertEquals(FieldTables.NUMBER_FORMATS.length, FieldTables.numberFormatSwitches.length);
		// typeValues has exactly one entry more than typeNames.
		assertEquals(FieldTables.typeNames.length + 1, FieldTables.typeValues.length);
		// The Chinese and English type names each have one entry per category.
		assertEquals(FieldTables.typeNamesCn.length, FieldTables.switchCodesByType.length);
		assertEquals(FieldTables.typeNamesEn.length, FieldTables.switchCodesByType.length);
	}
}
