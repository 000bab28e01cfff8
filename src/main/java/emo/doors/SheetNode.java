package emo.doors;

public class SheetNode {
}
