package emo.ebeans;


public class PaintGraphics {
}
