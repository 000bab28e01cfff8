package app.numfmt;

/**
 * An error found while parsing or evaluating a formula. The code is the message shown to the user.
 */
public class FormulaException extends Exception {

    private static final long serialVersionUID = 1L;

    public FormulaException(String code) {
        super(code);
    }

}
