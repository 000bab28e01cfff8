package emo.doors;

public class CellObject {
}
