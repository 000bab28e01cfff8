package app.pivot;

public class PivotStyleManager {
}
