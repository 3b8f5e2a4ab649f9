package ralberen.gui;

/**
 * The exception thrown by consumers who were canceled while operating.
 */
public class CanceledException extends Throwable {

}
