package emo.interfaces.spreadsheet;

public interface ClipRange {
}
