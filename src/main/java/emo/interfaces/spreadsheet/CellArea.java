package emo.interfaces.spreadsheet;

public interface CellArea {
}
