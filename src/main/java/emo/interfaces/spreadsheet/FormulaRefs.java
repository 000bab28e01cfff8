package emo.interfaces.spreadsheet;

public interface FormulaRefs {
}
