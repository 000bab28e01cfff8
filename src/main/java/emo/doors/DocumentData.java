package emo.doors;

public class DocumentData {
}
