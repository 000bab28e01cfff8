package application;

/**
 * One variable of a document: a name and the value kept under that name in the document's
 * variable table (Variables keeps the table and the list of these in step).
 */
public class Variable extends OfficeBaseImpl {

	private String name;
	private Object value;

	public Variable(IApplication app, Object parent, String name, Object value) {
		super(app, parent);
		this.name = name;
		this.value = value;
	}

	public String getName() {
		writeDebugLog("Variable::getName");
		return name;
	}

	public void setValue(Object value) {
		writeDebugLog("Variable::setValue(" + value + ")");
		this.value = value;
	}
}
