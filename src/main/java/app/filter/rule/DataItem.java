package app.filter.rule;

public class DataItem {
}
