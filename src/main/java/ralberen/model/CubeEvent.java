package ralberen.model;

import java.beans.DefaultPersistenceDelegate;
import java.beans.PersistenceDelegate;

/**
 * This class describes the action.
 *
 */
public class CubeEvent implements Cloneable {

    /**
     * This event was performed during hand solving
     */
    public static final int HAND = 0;
    /**
     * This event was performed during scrambling
     */
    public static final int SCRAMBLE = 1;
    /**
     * This event was performed during automatic solving
     */
    public static final int SOLVE = 2;
    /**
     * This event was performed when input has been received from the Console
     */
    public static final int CONSOLE = 3;

    /** Rotation axis */
    public int axis;

    /** layer to be turned */
    public int layer;

    /** turning direction */
    public int dir;

    /** type of operation */
    public int type;

    /** does this event should be considered by History */
    public boolean addToHistory = true;

    /**
     * Returns the persistence delegate for this class
     * @return persistence delegate for this class
     */
    public static PersistenceDelegate getPersistenceDelegate() {
        return new DefaultPersistenceDelegate(new String[] { "axis", "layer", "dir", "type" });
    }


    /**
     * Constructs a CubeEvent
     * @param axis rotation axis (0,1 or 2)
     * @param layer layer to be moved (0=inner and +/-1=outer layers)
     * @param dir direction of move (1/-1/2)
     * @param type the type of this event
     */
    public CubeEvent (int axis, int layer, int dir, int type) {
        this.axis = axis;
        this.layer = layer;
        this.dir = dir;
        this.type = type;
    }
    /** Constructs a CubeEvent
     *
     * @param axis rotation axis (0,1 or 2)
     * @param layer layer to be moved (0=inner and +/-1=outer layers)
     * @param dir direction of move (1/-1/2)
     * @param type the type of this event
     * @param addToHistory does this event should be considered by History
     */
    public CubeEvent (int axis, int layer, int dir, int type, boolean addToHistory) {
        this(axis, layer, dir, type);
        this.addToHistory = addToHistory;
    }

    /** @return rotation axis */
    public int getAxis() { return axis; }

    /** @return layer to be turned */
    public int getLayer() { return layer; }

    /** @return turning direction */
    public int getDir() { return dir; }

    /** @return type of operation */
    public int getType() { return type; }

    /**
     * Returns the string representation of this event(usable for communication)
     * @return coordinate sring of this event
     */
    @Override
    public String toString () {
        return (new Parser()).coordsToString(axis, layer, dir);
    }

    /**
     * Returns the inverse of this event
     * @return inverted CubeEvent
     */
    public CubeEvent invert() {
        CubeEvent event = null;
        try {
            event = (CubeEvent)this.clone();
        } catch(CloneNotSupportedException e) {}

        event.dir *= -1;

        return event;
    }
}
