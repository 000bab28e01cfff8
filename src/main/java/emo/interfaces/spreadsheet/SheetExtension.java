package emo.interfaces.spreadsheet;

public interface SheetExtension {
}
