/*
 * Declares filter constants: small int codes, three plain name strings and eleven string keys.
 * QUESTION_SPAN and INFO_RADIO are computed at compile time, to 14 and 21.
 */
package app.render;

public interface FilterCriteria
{
    int QUESTION_RADIO = 5;
    int QUESTION_SPAN = QUESTION_RADIO * 2 + 4;
    int INFO_RADIO = 7 * 3;
    int ILLEGAL_RANK = -1;
    int AUTO_FILL_EMPTY_INDEX = 0;
    int ASSIGN_REGION_SELECT = 1;
    int EXPAND_ZOOM_COUNT = 2;
    String CRITERIA = "Criteria";
    String EXTRACT = "Extract";
    String DATA_BASE = "DataBase";
    int CRITERIA_PASS = 1010;
    /**
     * Together these cover 0 to 2, and FILTE_BOTH is not FILTE_ROW | FILTE_COL, which would be 1,
     * so these codes are not bit flags.
     */
    int FILTE_ROW = 0;
    int FILTE_COL = 1;
    int FILTE_BOTH = 2;
    final int EQ = 3;
    String EXPLICIT_FILTE_1 = "w10927";
    String EXPLICIT_FILTE_2 = "w10928";
    String EXPLICIT_FILTE_3 = "w10929";
    String EXPLICIT_FILTE_4 = "w10930";
    String EXPLICIT_FILTE_5 = "w10933";
    String EXPLICIT_FILTE_6 = "w10942";
    String EXPLICIT_FILTE_7 = "w10943";
    String EXPLICIT_FILTE_8 = "w10944";
    String EXPLICIT_FILTE_9 = "w10964";
    String EXPLICIT_FILTE_10 = "w10965";
    String EXPLICIT_FILTE_11 = "w10966";
    int VALUE_EQUALS = 0;
    int VALUE_NOT_EQUALS = 1;
}
