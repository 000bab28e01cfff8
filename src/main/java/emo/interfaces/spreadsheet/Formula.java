package emo.interfaces.spreadsheet;

public interface Formula {
}
