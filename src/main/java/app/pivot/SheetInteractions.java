package app.pivot;

public class SheetInteractions {
}
