package emo.interfaces.spreadsheet;

public interface MainFrame {
}
