/*
 * Stand-in for the phone's camera (MMAPI). MicroEmulator's own Manager returns null from
 * createPlayer(String); this one, earlier on the classpath, gives a camera player for
 * capture://video.
 */
package javax.microedition.media;

import java.io.IOException;

/**
 * 
 * Creates players for media locators.
 * 
 */
public final class Manager {

	/**
	 * Creates a player for a locator.
	 * @param locator "capture://video" for the camera.
	 * @return the camera player.
	 */
	public static Player createPlayer( String locator ) throws IOException, MediaException
	{
		if( !"capture://video".equals( locator ) )
		{
			throw new MediaException( "No player for " + locator );
		}

		return new CameraPlayer();
	}

}
