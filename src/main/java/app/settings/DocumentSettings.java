package app.settings;

public class DocumentSettings {
}
