package app.macro.support;

/**
 * A function that a macro script declares, as sheets and the function dialog see it: its name and
 * the names of its parameters.
 */
public class ActionTarget {

    private final String name;

    private final String[] parameters;

    public ActionTarget(String name, String[] parameters) {
        this.name = name;
        this.parameters = parameters != null ? parameters : new String[0];
    }

    public String getName() {
        return name;
    }

    /**
     * @return the names of the parameters, in their order
     */
    public String[] getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        return name;
    }
}
