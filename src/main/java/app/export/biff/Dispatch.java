package app.export.biff;

import app.props.ErrorValue;

/**
 * Reads the error codes of the binary workbook format (cell and cached formula values) into the
 * program's error values; FormulaEncoder.mapErrorCode writes them.
 */
public class Dispatch {

    /** The error value of the binary error code, "#REF!" for a code the format does not name. */
    public static ErrorValue toErrorValue(int biffCode) {
        switch (biffCode) {
            case 0:
                return ErrorValue.fromCode(10); // #NULL!
            case 7:
                return ErrorValue.fromCode(8); // #DIV/0!
            case 15:
                return ErrorValue.fromCode(7); // #VALUE!
            case 29:
                return ErrorValue.fromCode(11); // #NAME?
            case 36:
                return ErrorValue.fromCode(12); // #NUM!
            case 42:
                return ErrorValue.fromCode(9); // #N/A
            default:
                return ErrorValue.fromCode(13); // #REF!
        }
    }
}
