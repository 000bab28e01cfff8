package app.diagnose;

public class RangeNode extends ObjectNode {
    int start, end, step;
    int depth, maxDepth;

    RangeNode(int start, int end, int step, int depth, int maxDepth, Object userObject) {
        super(ObjectNode.class, "[" + start + ":" + (end - 1) + "]", userObject, 0);
        setFlag(1);
        this.start = start;
        this.end = end;
        this.step = step;

        this.depth = depth;
        this.maxDepth = maxDepth;
    }

    @Override
    public void loadChildren(Object userObject) {

        // Split into sub-ranges a hundred times smaller until the deepest level is reached
        int nextDepth = depth + 1;
        if (nextDepth < maxDepth) {
            int childStep = step / 100;
            for (int i = start; i < end; i += childStep) {
                int to = i + childStep;
                if (to >= end) to = end;
                super.add(new RangeNode(i, to, childStep, nextDepth, maxDepth, userObject));
            }
            return;
        }

        addElements(userObject, start, end - start);
    }

}
