package emo.interfaces.ss.ma;

public interface MWorksheet {
}
