/*
 * Exception for macro execution failures that carries a message and a numeric code up to
 * CodedException. The one-argument form uses code 0.
 */
package vba.office;

import app.macro.support.CodedException;

public class MacroRunException extends CodedException {
    public MacroRunException(String msg) {
        super(msg, 0);
    }

    public MacroRunException(String msg, int code) {
        super(msg, code);
    }

    public MacroRunException(String msg, int code, boolean is287LowerJavaVersion) {
        super(msg, code, is287LowerJavaVersion);
    }
}
