/*
 * Constant tables for custom shape formulas. Each function's position in functionNames is the
 * opIndex that FormulaEvaluator switches on. operandNames and argCounts are parallel arrays of 20
 * entries that pair each operand name with a count. Interface fields are implicitly public, static
 * and final.
 */
package app.shape.connector;

/**
 * 自定义形状渲染用的公式名的关键字
 */
public interface FormulaNames {
    String[] functionNames = {"val", "sum", "prod", "mid", "abs", "min", "max", "if", "mod", "atan2", "sin", "cos", "cosatan2", "sinatan2", "sqrt", "sumangle", "ellipse", "tan"};
    String[] operandNames = {"m", "l", "c", "x", "e", "t", "r", "v", "nf", "ns", "ae", "al", "at", "ar", "wa", "wr", "qx", "qy", "qb", "z"};
    int[] argCounts = {2, 2, 6, 0, 0, 2, 2, 6, 0, 0, 6, 6, 8, 8, 8, 8, 2, 2, 4, 0};

    /**
     * Index constants that match positions in functionNames.
     */
    int FUNCTION_0 = 0, FUNCTION_1 = 1, FUNCTION_2 = 2, FUNCTION_3 = 3, FUNCTION_4 = 4,
            FUNCTION_5 = 5, FUNCTION_6 = 6, FUNCTION_7 = 7, FUNCTION_9 = 9;

    int OPERAND_0 = 0, OPERAND_1 = 1, OPERAND_2 = 2, OPERAND_3 = 3, OPERAND_4 = 4, OPERAND_5 = 5,
            OPERAND_6 = 6, OPERAND_7 = 7, OPERAND_8 = 8, OPERAND_9 = 9, OPERAND_10 = 10, OPERAND_11 = 11,
            OPERAND_12 = 12, OPERAND_13 = 13, OPERAND_14 = 14, OPERAND_15 = 15, OPERAND_16 = 16, OPERAND_17 = 17;

    int KIND_0 = 0, KIND_1 = 1, KIND_2 = 2, KIND_3 = 3, KIND_4 = 4, KIND_5 = 5, KIND_6 = 6,
            KIND_7 = 7, KIND_8 = 8;

    int MODE_0 = 0, MODE_1 = 1, MODE_2 = 2;
}
