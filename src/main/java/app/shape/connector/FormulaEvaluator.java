/*
 * Loads one instruction of a custom path, in the form "name arg arg ...". parse maps the name to
 * its position in FormulaNames.functionNames and keeps the argument strings. evaluate turns each
 * argument into a float through AdjParser, then combines the values according to that position.
 * Both calls share the text, opIndex and args fields, so parse must run before evaluate.
 */
package app.shape.connector;

import game.commonkit.ObjectRenderUtil;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IFormula;

/**
 * 完成自定义路径中单条指令的装载
 */
public class FormulaEvaluator implements IFormula {
    String text;    // 指令源
    int opIndex;        // 指令动作所对应的Index
    String[] args;     // 动作所带的操作数的原始信息
    int argCount;   // 参数的数量

    final void parse(String formulaText) {
        this.text = formulaText;
        // The name is everything before the first space, so text without a space makes substring
        // throw; the rest is trimmed and split on spaces.
        int index = this.text.indexOf(' ');
        String operation = this.text.substring(0, index);
        this.args = ObjectRenderUtil.splitString(this.text.trim().substring(index + 1), ' ');
        this.argCount = this.args.length;

        // Names match case-insensitively; an unknown name leaves opIndex at -1, which evaluate
        // answers with 0.
        this.opIndex = -1;
        int opCount = FormulaNames.functionNames.length;
        for (int i = 0; i < opCount; i++) {
            if (FormulaNames.functionNames[i].equalsIgnoreCase(operation)) {
                this.opIndex = i;
                break;
            }
        }
    }

    final double evaluate(IBaseShape iBaseShape) {
        // With no arguments, the result is 0 and nothing is evaluated.
        if (this.argCount == 0) return 0;

        // The buffer is shared through AdjParser, so the values are only good until its next use.
        float[] values = AdjParser.getInstance().getFloatBuffer(this.argCount);
        for (int i = 0; i < this.argCount; i++) {
            values[i] = (float) AdjParser.evaluateExpression(iBaseShape, this.args[i], false, 0);
        }

        switch (opIndex) {
            case FormulaNames.FUNCTION_0:
                return values[0];
            case FormulaNames.FUNCTION_1:
                return values[0] + values[1] - values[2];
            case FormulaNames.FUNCTION_2:
                // A zero divisor is replaced by 0.00001; e.g. values 3, 4 and 2 give 3 * 4 * 10000
                // / 2 / 10000 = 6.
                if (values[2] == 0.0f) {
                    values[2] = 0.00001f;
                }
                return values[0] * values[1] * 10000.0F / values[2] / 10000.0F;
            case FormulaNames.FUNCTION_3:
                // Floored mean, e.g. 3 and 4 give 3.
                return Math.floor(((values[0]) + (values[1])) / 2);
            case FormulaNames.FUNCTION_4:
                return Math.abs(values[0]);
            case FormulaNames.FUNCTION_5:
                return Math.min(values[0], values[1]);
            case FormulaNames.FUNCTION_6:
                return Math.max(values[0], values[1]);
            case FormulaNames.FUNCTION_7:
                return values[0] > 0 ? values[1] : values[2];
            // Index 8 returns the length of the three-value vector, e.g. 2, 3 and 6 give 7.
            case 8: {
                double x = values[0];
                double y = values[1];
                double z = values[2];
                return Math.sqrt(x * x + y * y + z * z);
            }
            case FormulaNames.FUNCTION_9:
                // Angle of (values[0], values[1]) in degrees times 65536; (1, 1) gives 45 * 65536
                // = 2949120.
                return Math.atan2(values[1], values[0]) * 180.0 / Math.PI * 65536;
            case 10:
                // The angle argument is read in the same degrees-times-65536 form.
                return values[0] * Math.sin((values[1] / 65536f) * Math.PI / 180);
            case 11:
                return values[0] * Math.cos((values[1] / 65536f) * Math.PI / 180);
            case 12:
                return values[0] * Math.cos(Math.atan2(values[2], values[1]));
            case 13:
                return values[0] * Math.sin(Math.atan2(values[2], values[1]));
            case FormulaNames.FUNCTION_4 + 10:
                return Math.sqrt(values[0]);
            case FormulaNames.FUNCTION_4 + 11:
                return values[0] + (values[1] * 65536) - (values[2] * 65536);
            case FormulaNames.FUNCTION_4 + 12:
                // Ellipse ordinate, e.g. values 3, 5 and 10 give 10 * sqrt(1 - 0.36) = 8.
                return values[2] * Math.sqrt(1 - Math.pow(values[0] / values[1], 2));
            case FormulaNames.FUNCTION_4 + 13:
                return values[0]  * Math.tan((values[1] / 65536f) * Math.PI / 180);
        }
        // Reached for opIndex -1.
        return 0.0d;
    }

    @Override
    public final String getFormula() {
        return this.text;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
