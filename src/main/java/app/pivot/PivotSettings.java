package app.pivot;

public class PivotSettings {
}
