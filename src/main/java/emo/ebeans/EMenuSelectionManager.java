package emo.ebeans;


public class EMenuSelectionManager {
}
