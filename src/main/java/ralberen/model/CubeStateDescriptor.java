package ralberen.model;

import java.beans.DefaultPersistenceDelegate;
import java.beans.PersistenceDelegate;

public class CubeStateDescriptor {

    /** the persistence delegate for this class */
    public static PersistenceDelegate getPersistenceDelegate () {
        return new DefaultPersistenceDelegate(new String[]
                                             { "graphicsDesc", "graphDataDesc", "event" });
    }

    public CubeStateDescriptor() {}

    /** Constructs a CubeStateDescriptor
     *
     * @param graphicsDesc the used cube descriptor
     * @param graphDataDesc the used graph data descriptor
     * @param event the used cube event
     */
    public CubeStateDescriptor(GraphicsDescriptor graphicsDesc,
                               GraphDataDescriptor graphDataDesc,
                               CubeEvent event) {
        this.graphicsDesc = graphicsDesc;
        this.graphDataDesc = graphDataDesc;
        this.event = event;
    }

    /** cube descriptor */
    public GraphicsDescriptor graphicsDesc = null;
    /** graph data descriptor */
    public GraphDataDescriptor graphDataDesc = null;
    /** cube event */
    public CubeEvent event = null;
}
