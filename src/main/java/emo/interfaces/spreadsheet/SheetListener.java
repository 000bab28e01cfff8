package emo.interfaces.spreadsheet;

public interface SheetListener {
}
