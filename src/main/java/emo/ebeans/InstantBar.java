package emo.ebeans;


public class InstantBar extends EPanel {
}
