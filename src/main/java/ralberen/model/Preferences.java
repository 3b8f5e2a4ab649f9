package ralberen.model;

import ralberen.Main;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

import javax.swing.UIManager;

/**
 * This class is used for preference data storing and managing.
 *
 */
public class Preferences implements Serializable, Cloneable{

    /**
     * Instance holding actual settings for user interface.
     */
    public static Preferences instance = new Preferences(true);
    /**
     * Used for storing a backup copy of preferences before opening
     * preference dialog window.
     */
    public static Preferences backup = (Preferences)instance.clone();

    private HashMap<String, Object> data = new HashMap<String, Object>();

    /**
     *  Creates a new instance of Preferences. If load is true, the factory
     *  settings are set and then overridden by those from the preference file.
     *
    */
    public Preferences(boolean load) {
        if(load) {
            restoreFactoryData();
            this.load();
        }
    }

    /**
     *
     * Copies the preference data of this object into a new instance.
     * @return new Preferences instance with the same internal data.
     */
    @Override
    public Object clone() {
        Preferences preferences = new Preferences(false);
        for(String key : data.keySet())
            preferences.data.put(key, data.get(key));
        return preferences;
    }

    /**
     * Writes the given preference variable along with the corresponding value.
     * @param key Name of the preference variable.
     * @param value Value of the preference variable.
     * @return Previous value associated with key.
     *
     */
    public Object set(String key, Object value) { return data.put(key, value); }
    /**
     * Returns the value to which this map maps the specified preference variable.
     * @param key Name of the preference variable.
     * @return Value to which this map maps the specified key.
     *
     */
    public Object get(String key) { return data.get(key); }

    /**
     * Returns the integer value to which this map maps the specified preference
     * variable.
     * @param key Name of the preference variable.
     * @return Value to which this map maps the specified key as an integer.
     *
     */
    public int getInt(String key) {return ((Integer) data.get(key)).intValue(); }

    /**
     * Returns the double value to which this map maps the specified preference
     * variable.
     * @param key Name of the preference variable.
     * @return Value to which this map maps the specified key as a double.
     *
     */
    public double getDouble(String key) { return ((Double) data.get(key)).doubleValue(); }

    /**
     * Returns the boolean value to which this map maps the specified preference
     * variable.
     * @param key Name of the preference variable.
     * @return Value to which this map maps the specified key as a boolean.
     *
     */
    public boolean getBoolean(String key) { return ((Boolean) data.get(key)).booleanValue(); }

    /**
     *  Write all preference variables into preference file.
     *
     */
    public void save() {
        if(Main.preferences == null) return;
        try {
            XMLEncoder encoder = new XMLEncoder(
                    new BufferedOutputStream(
                        new FileOutputStream(Main.preferences)));
            encoder.writeObject(data);
            encoder.close();
        } catch(FileNotFoundException e) {
            System.err.println("Preferences.java: save failed. "+e);
        }
    }

    /**
     *  Attach variables, defined in settings file to the internal preferences
     *  data structure. If file with preferences is not available or cannot be read, all available
     *  variables get their default (factory) values.
     */
    public void load() {
        if(Main.preferences == null) return;
        try (XMLDecoder decoder = new XMLDecoder(
                    new BufferedInputStream(
                        new FileInputStream(Main.preferences)))) {
            HashMap mData = (HashMap) decoder.readObject();
            Set<String> set = (Set<String>)mData.keySet();
            for(String key : set)
                data.put(key, mData.get(key));
        } catch(FileNotFoundException | RuntimeException e) {restoreFactoryData();}
    }

    /**
     * Restores default settings for every preference variable.
     */
    public void restoreFactoryData() {
        // view preferences
        data.put("blackOut",         new Double(0.5));
        data.put("faceletColor0",    new Color(0.9f, 0.9f, 0.0f));
        data.put("faceletColor1",    new Color(0.0f, 0.5f, 0.0f));
        data.put("faceletColor2",    new Color(0.5f, 0.0f, 0.0f));
        data.put("faceletColor3",    new Color(0.0f, 0.0f, 0.5f));
        data.put("faceletColor4",    new Color(1.0f, 0.5f, 0.0f));
        data.put("faceletColor5",    new Color(0.9f, 0.9f, 0.9f));
        data.put("allowDistortion",  new Boolean(false));
        data.put("varyAngularVelocity", new Boolean(true));
        data.put("mouseButtonRotXY", new Integer(MouseEvent.BUTTON1));
        data.put("mouseButtonRotZ",  new Integer(MouseEvent.BUTTON2));
        data.put("mouseButtonTurn",  new Integer(MouseEvent.BUTTON3));
        data.put("animationSteps",   new Integer(15));
        data.put("animationTime",    new Integer(500));

        // parser preferences
        data.put("F",       new String("F"));
        data.put("B",       new String("B"));
        data.put("D",       new String("D"));
        data.put("U",       new String("U"));
        data.put("R",       new String("R"));
        data.put("L",       new String("L"));
        data.put("cwise",   new String(""));
        data.put("ccwise",  new String("'"));
        data.put("twice",   new String("2"));
        data.put("outer",   new String(""));
        data.put("inner",   new String("i"));
        data.put("par",     new String("p"));
        data.put("all",     new String("a"));

        // frame preferences
        data.put("lookAndFeel",      UIManager.getSystemLookAndFeelClassName());
        data.put("frameDecoration",  new Boolean(true));
        data.put("browser",          new String(""));
        data.put("enableToolTips",   new Boolean(true));

        // storage preferences
        try {
            data.put("patternStorePath",
                    System.getProperty("user.dir"));
            data.put("sessionPath",
                    System.getProperty("user.home"));
        } catch (Exception e) {
            data.put("patternStorePath", "");
            data.put("sessionPath", "");
        }
    }
}
