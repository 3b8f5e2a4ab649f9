package ralberen.model;

/**
 * Value of one cube state in the history graph: the entropy of the cube,
 * 1 (solved) up to 6.
 */
public class GraphDataDescriptor {

    /** Constructs a GraphDataDescriptor
     *
     * @param value the graph value of the state
     */
    public GraphDataDescriptor(float value) {
        this.value = value;
    }

    /** graph value */
    public float value;
}
