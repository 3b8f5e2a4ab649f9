package ralberen.model;

/**
 * Every class that is connected with console and its color preferences uses
 * this interface to register its listeners.
 */
public interface PrefListener {

   /**
    * Called after new display preferences are set.
    */
   public void displayPrefChanged();

  /**
   * Called after new console preferences are set.
   */
  public void consolePrefChanged();
}
