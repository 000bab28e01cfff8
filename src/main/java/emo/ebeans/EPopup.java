package emo.ebeans;


public interface EPopup {
}
