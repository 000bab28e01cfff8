/*
 * Shared constant values, gathered in an interface so classes can read them by name. They cover
 * five small integer codes, strings that list character classes, dictionary and properties file
 * names, one-character honorific strings, a numeric limit and the two boolean words.
 */
package dict.config;

public interface DictConstants {
  public static final int typeOne = 1;
  public static final int typeTwo = 2;
  public static final int typeThree = 3;
  public static final int typeFour = 4;
  public static final int typeFive = 5;
  /**
   * Each of these four strings lists single characters with no separator, so a char can be tested
   * against a class with indexOf. A character that appears twice in a list does not change such a
   * test.
   */
  public static final String punctuationChars = "\u3002\uff01\uff1f\uff1a\uff1b\u2026~\u00B7#\u2026\u2026&*\uFF08\uFF09\u2014\u2014+=|\u3001\uFF0C\u201C\u201D\u2018\u2019";
  public static final String symbolChars = "!?:;~`!#^&*()+=\\|\"\"\'\',/";
  public static final String currencySymbols = "-_.@$%@\uFFE5%";
  public static final String whitespaceChars = "\n\r \u3000\t";
  /**
   * These are bare file names with no directory. DictLoader builds its paths by concatenating its
   * directory argument with the same names written as literals, so a change made here does not
   * reach it.
   */
  public static final String mainDictFile = "main.dic";
  public static final String nameDictFile = "name.dic";
  public static final String suffixDictFile = "suffix.dic";
  public static final String customPropertiesFile = "custom_dic.properties";
  public static final String stopwordsFile = "stopwords.dic";
  public static final String customDictFile = "custom.dic";
  public static final String leaderDictFile = "leader.dic";
  public static final String leadersDictFile = "leaders.dic";
  public static final String placeNameDictFile = "placeName.dic";
  public static final String pinyinDictFile = "pinyin.dic";
  public static final String geographyDictFile = "geography.dic";
  public static final String electronDictFile = "electron.dic";
  public static final String chemistryDictFile = "chemistry.dic";
  public static final String computerDictFile = "computer.dic";
  public static final String architectureDictFile = "architecture.dic";
  public static final String agricultureDictFile = "agriculture.dic";
  public static final String petroleumDictFile = "petroleum.dic";
  public static final String mathematicsDictFile = "mathematics.dic";
  public static final String physicsDictFile = "physics.dic";
  public static final String psychicsDictFile = "psychics.dic";
  public static final String iatrologyDictFile = "iatrology.dic";
  /**
   * Each honorific constant holds exactly one character, written as a Unicode escape.
   */
  public static final String honorificSmall = "\u5C0F";
  public static final String honorificOld = "\u8001";
  public static final String honorificBig = "\u5927";
  public static final String honorificPublic = "\u516C";
  public static final String honorificBrother = "\u54E5";
  public static final String honorificSister = "\u59D0";
  public static final String honorificSurnameMark = "\u67D0";
  public static final String honorificLady = "\u5AC2";
  public static final String honorificSurname = "\u6C0F";
  public static final String honorificGroup = "\u5E05";
  public static final String honorificTotal = "\u603B";
  public static final String wrongRightDictFile = "wrong_right.dic";
  public static final String singDictFile = "sing.dic";
  public static final int defaultLimit = 10000;
  /**
   * Lowercase text forms of the booleans. DictLoader's custom-dictionary switch compares a
   * property value against the literal "false", which equals falseText.
   */
  public static final String trueText = "true";
  public static final String falseText = "false";
}
