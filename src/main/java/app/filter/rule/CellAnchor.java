package app.filter.rule;

public class CellAnchor {
}
