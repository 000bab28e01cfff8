package g.a1.a.constants;

/**
 * One label with no format placeholders, so it is shown as is.
 */
public interface TodayStrings {
    /**
     * English: Today
     * pinyin: jin tian
     * 今天
     */
    String todayLabel = "\u4eca\u5929";
}
