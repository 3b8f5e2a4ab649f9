package ralberen.model;

import ralberen.gui.Console;
import ralberen.gui.History;
import ralberen.gui.MainFrame;
import ralberen.gui.TurnableGraphicsEngine;

import java.util.Vector;

/** Contains all data with respect to one instance of the cube.
 *
 */
public class CubeInstance implements Notifiable, Cloneable {

    /**
     * The state in which TurnableGraphicsEngine is ready for an operation and processing queue is empty
     */
    public static final int READY = 0;
    /**
     * The state in which TurnableGraphicsEngine is doing a turning animation
     */
    public static final int PROCESSING = 1;
    /**
     * The state in which TurnableGraphicsEngine is ready for an operation but processing queue
     * is not empty
     */
    public static final int STOPPED = 2;

    /** Graphics engine used for turning the cube */
    public TurnableGraphicsEngine graphicsEngine = new TurnableGraphicsEngine();

    /** Console used to display and receive moves and operations */
    public Console console = new Console(null);

    /** Operation/move history */
    public History history = new History();

    /** Queue holding events received but not yet processed */
    private Vector<CubeEvent> eventQueue = new Vector<CubeEvent>();

    /** MainFrame */
    private MainFrame mainFrame;

    private String name = "";
    private CubeEvent currentEvent = null;
    private boolean modified = false;
    private boolean stop = false;
    private boolean flush = false;

    /**
     * Construct the CubeInstance
     * @param mainFrame MainFrame
     */
    public CubeInstance(MainFrame mainFrame) {
        this.mainFrame = mainFrame;
        graphicsEngine.setInstance(this);
        console.setInstance(this);
        history.setInstance(this);
        history.init();
    }

    public CubeInstance(TurnableGraphicsEngine graphicsEngine, Console console,
                        History history) {
        this.graphicsEngine = graphicsEngine;
        this.console = console;
        this.history = history;
        graphicsEngine.setInstance(this);
        console.setInstance(this);
        history.setInstance(this);
        history.init();
    }

    /**
     * Clones (deeply clones) this cube .
     * @return new instance with values equal to the old one
     */
    @Override
    public Object clone() {
        CubeInstance instance = new CubeInstance(mainFrame);

        instance.graphicsEngine = (TurnableGraphicsEngine) graphicsEngine.clone();
        instance.history = (History) history.clone();
        instance.console = (Console) console.clone();

        instance.graphicsEngine.setInstance(instance);
        instance.history.setInstance(instance);
        instance.console.setInstance(instance);

        return instance;
    }

    /** Sets the cube name
     *
     * @param name the name to be set
     */
    public void setName(String name) {
        this.name = name;
        setModified(true);
    }

    /**
     * Returns the currently used cube name
     * @return the currently used name
     */
    public String getName() {
        return name;
    }

    /**
     * Indicates whether this cube has been modified
     * @return true if modified, false otherwise
     */
    public boolean isModified() {
        return modified;
    }

    /**
     * Sets the modification state flag of this cube to parameter <em>
     * modified</em>. If the cube gets modified then the main frame also gets modified.
     * @param modified new modification state
     */
    public void setModified(boolean modified) {
        this.modified = modified;
        if(this.modified == true && mainFrame != null) mainFrame.setModified(true);
    }

    /**
     * Returns the current state of TurnableCube
     * @return the state of TurnableCube READY, PROCESSING or STOPPED
     */
    public int getState() {
        if(graphicsEngine.isBusy()) return PROCESSING;
        else if(!graphicsEngine.isBusy() && !eventQueue.isEmpty()) return STOPPED;
        else if(!graphicsEngine.isBusy() && eventQueue.isEmpty() && history.isCursorAtEnd())
            return READY;
        else return -1; // should be impossible
    }

    /**
     * Returns true if currently processed event is null
     * @return true if processed event is null, false otherwise
     */
    public boolean isCurrentEventNull() {
        return currentEvent==null;
    }

    /**
     * Interrupts the animation, stops (non-destructively) the cube operation.
     */
    public void stop() {
        if (getState() == PROCESSING  && currentEvent != null) stop = true;
    }

    /**
     * Instructs cube to empty the processing queue. If in processing state
     * it gets destructively stopped.
     */
    public void flush() {
        if (getState() == PROCESSING) {
            flush = true;
        } else if(getState() == STOPPED) {
            flushEventQueue();
        }
    }

    /**
     * Returns the holder lock: the type of the last queued event, or the
     * type of the currently processed event if the queue is empty
     * @return holder lock, or -1 if there is none
     */
    public int lockHolder() {
        if (!eventQueue.isEmpty()) return eventQueue.get(eventQueue.size()-1).type;
        else if (currentEvent != null) return currentEvent.type;
        else return -1; // should be impossible
    }

    /**
     * Removes all operations from processing queue
     */
    public void removeAllEvents() {
        eventQueue.removeAllElements();
        setModified(true);
    }

    /**
     * Empties the processing queue and adds all moves (performed where the
     * cube stands) to current Cube history.
     */
    public void flushEventQueue() {
        if (! history.isCursorAtEnd()) history.seekToEnd();

        while( ! eventQueue.isEmpty() ) {
            currentEvent = eventQueue.remove(0);
            graphicsEngine.jump(currentEvent, null);
            if(currentEvent.addToHistory) {
                CubeStateDescriptor descriptor = new CubeStateDescriptor();
                descriptor.graphDataDesc =
                    new GraphDataDescriptor(graphicsEngine.getEntropy());
                descriptor.graphicsDesc = graphicsEngine.getGraphicsDescriptor();
                descriptor.event = currentEvent;
                descriptor.event.addToHistory = false;
                history.addElement(descriptor);
            }
        }
        graphicsEngine.repaint();
        flush = false;
        currentEvent = null;
    }

    /**
     * Shortens a sequece of moves by omitting not-necessary operations STOPPED
     * state.
     */
    public void optimizeEventQueue() {
        int event1;
        int event2;

        for(event1=0; event1<eventQueue.size()-1; ++event1) {
            // For each cube move check if any cube-rotation or move on the same plane exist
            CubeEvent primaryEvent = eventQueue.get(event1);
            int lastEvent;
            for(lastEvent = event1; lastEvent < eventQueue.size(); ++lastEvent) {
                if(eventQueue.get(lastEvent).axis != primaryEvent.axis) break;
            }

            if(lastEvent == event1) continue; // no other move on this plane exist

            // check for possible optimizing pairs
            for(event2=event1+1; event2<lastEvent; ++event2) {
                CubeEvent secondaryEvent = eventQueue.get(event2);
                if(primaryEvent.layer!=secondaryEvent.layer) continue;

                // The two considered events are performed on the same plane ...

                switch(primaryEvent.dir + secondaryEvent.dir) {
                case 0:
                    eventQueue.remove(event2);
                    eventQueue.remove(event1);
                    event1 = -1;
                    break;
                case 1:
                    eventQueue.remove(event2);
                    eventQueue.get(event1).dir = -1;
                    event1 = -1;
                    break;
                case -1:
                    eventQueue.remove(event2);
                    eventQueue.get(event1).dir = 1;
                    event1 = -1;
                    break;
                case -2:
                case 2:
                    eventQueue.remove(event2);
                    eventQueue.get(event1).dir = 0;
                    event1 = -1;
                    break;
                default:
                    break;
                }

                if (event1 == -1) break;
            }
        }

        history.setBufferSize(eventQueue.size());
    }

    /**
     * Adds a new event to processing queue
     * @param event the event to be added
     */
    public void addEvent(CubeEvent event) {
        setModified(true);
        if(getState() == READY)
            dispatchEvent(event);
        else
            storeEvent(event);
    }

    /**
     * Returns the size of cube buffering queue
     * @return buffer size
     */
    public int getBufferSize() {
        return eventQueue.size();
    }

    /** Receives a notification that the TurnableGraphicsEngine has completed
     * an given event. DO NOT CALL MANUALY
     */
    public void graphicsEngineReadyNotification() {
        if(currentEvent.addToHistory) {
            CubeStateDescriptor descriptor = new CubeStateDescriptor();
            descriptor.graphDataDesc =
                new GraphDataDescriptor(graphicsEngine.getEntropy());
            descriptor.graphicsDesc = graphicsEngine.getGraphicsDescriptor();
            descriptor.event = currentEvent;
            descriptor.event.addToHistory = false;
            history.addElement(descriptor);
        }
        currentEvent=null;
        if(stop) {
            stop = false;
            return;
        } else if(flush) {
            flush = false;
            flushEventQueue();
            return;
        }
        dispatchNextEvent();
    }

    /**
     * Takes the next item from queue and patches to TurnableGraphicsEngine
     * by the dispatchEvent method
     */
    public void dispatchNextEvent() {
        if(! eventQueue.isEmpty()) {
            dispatchEvent(eventQueue.remove(0));
        }
    }

    /**
     * Passes the given event to TurnableGraphicsEngine for processing
     * @param currentEvent the event to be processed
     */
    private void dispatchEvent(CubeEvent currentEvent) {
        this.currentEvent = currentEvent;
        graphicsEngine.turn(currentEvent, this);
    }


    /**
     * Stores an event to queue without dispatching it
     * @param event the event to be stored
     */
    public void storeEvent(CubeEvent event) {
        setModified(true);
        eventQueue.addElement(event);
        history.setBufferSize(eventQueue.size());
    }
}
