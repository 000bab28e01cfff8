package emo.interfaces.spreadsheet;

public interface HmtxTable {
}
