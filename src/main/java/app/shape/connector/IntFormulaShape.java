/*
 * Adjust handle that keeps a text value with its integer form, using 0 when the text does not
 * parse, and on update evaluates its x and y formulas through AdjParser.
 */
package app.shape.connector;

import emo.interfaces.graphics.IBaseShape;

class IntFormulaShape extends AdjustHandle {
    String text;
    int number;

    void setNumber(String number) {
        this.text = number;
        try {
            this.number = Integer.parseInt(number);
        } catch (NumberFormatException ex) {
            this.number = 0;
        }
    }

    @Override
    protected void updateCoords(IBaseShape shape) {
        x = AdjParser.evaluateExpression(shape, xFormula, false, 1);
        y = AdjParser.evaluateExpression(shape, yFormula, false, 2);
    }
}
