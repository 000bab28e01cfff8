package emo.doors;

public class Region {
}
