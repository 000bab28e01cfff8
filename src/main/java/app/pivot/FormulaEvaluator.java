package app.pivot;

public class FormulaEvaluator {
}
