package sheet.cell;

public class Expression {
}
