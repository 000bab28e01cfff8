package emo.interfaces.spreadsheet;

public interface CellInfo {
}
