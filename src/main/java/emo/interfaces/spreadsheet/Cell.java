package emo.interfaces.spreadsheet;

public interface Cell {
}
