package ralberen.model;

/**
 * An interface which notifies that the TurnableGraphicsEngine has completed
 * a given event.
 *
 */
public interface Notifiable
{

	/**
	 * Receives a notification that the TurnableGraphicsEngine has completed
	 * an given event.
	 */
	public void graphicsEngineReadyNotification();
}
