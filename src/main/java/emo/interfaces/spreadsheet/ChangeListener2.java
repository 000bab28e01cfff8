package emo.interfaces.spreadsheet;

public interface ChangeListener2 {
}
