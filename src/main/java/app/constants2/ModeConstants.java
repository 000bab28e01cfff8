package app.constants2;

/**
 * Values overlap across prefixes, so a field holding a MODE_ value and one holding a STATE_ value
 * cannot be told apart by value alone.
 */
public interface ModeConstants {
    int MODE_ZERO = 0; // 0x0
    int MODE_ONE = 1; // 0x1
    int MODE_TWO = 2; // 0x2
    int MODE_THREE = 3; // 0x3
    /**
     * -1 sits outside the non-negative MODE_ values, so it can mark an unset mode without clashing
     * with them.
     */
    int MODE_MINUS_ONE = -1; // 0xffffffff
    int STATE_ZERO = 0; // 0x0
    int STATE_ONE = 1; // 0x1
    int STATE_THREE = 3; // 0x3
    int STATE_FIVE = 5; // 0x5
    int STATE_SIX = 6; // 0x6
    int STATE_SEVEN = 7; // 0x7
    int STATE_EIGHT = 8; // 0x8
    int STATE_NINE = 9; // 0x9
    int STATE_TEN = 10; // 0xa
    int STATE_ELEVEN = 11; // 0xb
    int STATE_TWELVE = 12; // 0xc
    int STATE_THIRTEEN = 13; // 0xd
    int KIND_ZERO = 0; // 0x0
    int KIND_TWO = 2; // 0x2
    int KIND_THREE = 3; // 0x3
    int KIND_FOUR = 4; // 0x4
    int KIND_FIVE = 5; // 0x5
    int OPTION_ONE = 1; // 0x1
    int OPTION_TWO = 2; // 0x2
    int OPTION_THREE = 3; // 0x3
    int OPTION_FOUR = 4; // 0x4
    /**
     * Only bit 31 set; testing it with (x & INT_MIN_VALUE_FLAG) != 0 is the same as x < 0.
     */
    int INT_MIN_VALUE_FLAG = Integer.MIN_VALUE; // 0x80000000
    int FLAG_ONE = 1; // 0x1
    int FLAG_TWO = 2; // 0x2
    int SIZE_129 = 129; // 0x81
    int LEVEL_ONE = 1; // 0x1
    int LEVEL_TWO = 2; // 0x2
}
