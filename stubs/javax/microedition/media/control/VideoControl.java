/*
 * Stand-in for the phone's camera (MMAPI). MicroEmulator has no VideoControl, so this
 * interface holds the members Mowecam calls; the camera player behind it is in
 * javax/microedition/media/CameraPlayer.java.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * 
 * Controls the display of video and takes snapshots from it.
 * 
 */
public interface VideoControl extends Control {

	/**
	 * Display mode in which initDisplayMode returns an Item for a Form.
	 */
	public static final int USE_GUI_PRIMITIVE = 0;

	/**
	 * Initializes the view finder.
	 * @return for USE_GUI_PRIMITIVE, an Item showing the video.
	 */
	public Object initDisplayMode( int mode, Object arg );

	/**
	 * Shows or hides the video.
	 */
	public void setVisible( boolean visible );

	/**
	 * Takes a picture.
	 * @param imageType encoding asked for, or null for the default.
	 * @return the encoded picture.
	 */
	public byte[] getSnapshot( String imageType ) throws MediaException;

}
