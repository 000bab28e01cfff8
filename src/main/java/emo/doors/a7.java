package emo.doors;

public class a7 {
}
