package emo.interfaces.spreadsheet;

public interface CellStyleStore {
}
