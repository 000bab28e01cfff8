/*
 * Lists integer codes from -3 to 41 and three string labels as interface constants. The values run
 * without a gap: -3 to 0, then bytes 1 to 11, then ints 12 to 41. A byte constant widens to int in
 * a comparison, so byteOne == 1 holds. LABEL_ONE to LABEL_THREE hold the text "1" to "3", equal to
 * String.valueOf(byteOne) through String.valueOf(byteThree).
 */
package document.format;

/**
 * 数值常量定义接口
 */
public interface StatusCodes {

    // 负值
    int errorMinusThree = -3;
    int errorMinusTwo = -2;
    int errorMinusOne = -1;

    // 零值
    int okZero = 0;

    // 正值（byte）
    byte byteOne = 1;
    byte byteTwo = 2;
    byte byteThree = 3;
    byte byteFour = 4;
    byte byteFive = 5;
    byte byteSix = 6;
    byte byteSeven = 7;
    byte byteEight = 8;
    byte byteNine = 9;
    byte byteTen = 10;
    byte byteEleven = 11;

    // 正值（int）
    int codeTwelve = 12;
    int codeThirteen = 13;
    int codeFourteen = 14;
    int codeFifteen = 15;
    int codeSixteen = 16;
    int codeSeventeen = 17;
    int codeEighteen = 18;
    int codeNineteen = 19;
    int codeTwenty = 20;
    int codeTwentyOne = 21;
    int codeTwentyTwo = 22;
    int codeTwentyThree = 23;
    int codeTwentyFour = 24;
    int codeTwentyFive = 25;
    int codeTwentySix = 26;
    int codeTwentySeven = 27;
    int codeTwentyEight = 28;
    int codeTwentyNine = 29;
    int codeThirty = 30;
    int codeThirtyOne = 31;
    int codeThirtyTwo = 32;
    int codeThirtyThree = 33;
    int codeThirtyFour = 34;
    int codeThirtyFive = 35;
    int codeThirtySix = 36;
    int codeThirtySeven = 37;
    int codeThirtyEight = 38;
    int codeThirtyNine = 39;
    int codeForty = 40;
    int codeFortyOne = 41;

    // 字符串标签
    String LABEL_ONE = "1";
    String LABEL_TWO = "2";
    String LABEL_THREE = "3";
}
