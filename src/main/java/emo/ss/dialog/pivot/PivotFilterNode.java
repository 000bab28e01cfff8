package emo.ss.dialog.pivot;

public class PivotFilterNode {
}
