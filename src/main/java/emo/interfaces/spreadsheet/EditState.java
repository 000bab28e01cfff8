package emo.interfaces.spreadsheet;

public interface EditState {
}
