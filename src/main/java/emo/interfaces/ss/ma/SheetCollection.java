package emo.interfaces.ss.ma;

public interface SheetCollection {
}
