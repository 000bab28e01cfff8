package app.constants2;

/**
 * Constants grouped by prefix; values repeat across groups (FLAG_ONE, MODE_ONE, ALIGN_ONE are all
 * 1), so a value read back cannot tell which group it came from.
 */
public interface StyleFlags {
    int FLAG_ONE = 1; // 0x1
    int FLAG_TWO = 2; // 0x2
    int FLAG_THREE = 3; // 0x3
    int MODE_ONE = 1; // 0x1
    int MODE_TWO = 2; // 0x2
    int MODE_THREE = 3; // 0x3
    int MODE_FOUR = 4; // 0x4
    int MODE_FIVE = 5; // 0x5
    int MODE_SIX = 6; // 0x6
    int MODE_NONE = 0; // 0x0
    int FLAG_NONE = 0; // 0x0
    int FLAG_BIT_ONE = 1; // 0x1
    int FLAG_BIT_TWO = 2; // 0x2
    /**
     * FLAG_BIT_* are distinct powers of two and can be combined with | and tested with &.
     */
    int FLAG_BIT_FOUR = 4; // 0x4
    int FLAG_BIT_EIGHT = 8; // 0x8
    int FLAG_BIT_SIXTEEN = 16; // 0x10
    int FLAG_BIT_THIRTY_TWO = 32; // 0x20
    int STATE_NONE = 0; // 0x0
    int STATE_ONE = 1; // 0x1
    int STATE_THREE = 3; // 0x3
    int STATE_FOUR = 4; // 0x4
    int ALIGN_NONE = 0; // 0x0
    int ALIGN_ONE = 1; // 0x1
    int ALIGN_TWO = 2; // 0x2
    int ALIGN_THREE = 3; // 0x3
    int ALIGN_FOUR = 4; // 0x4
}
