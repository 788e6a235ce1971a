/*
 * Stand-in for the phone's camera (MMAPI). The picture the camera sees is the image file named
 * by the system property camera.image (default stubs/camera.png), read afresh at every snapshot.
 */
package javax.microedition.media;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.media.control.VideoControl;

import org.microemu.midp.media.BasicPlayer;

/**
 * 
 * Camera player that is its own VideoControl.
 * 
 */
final class CameraPlayer extends BasicPlayer implements VideoControl {

	/**
	 * Reads the camera's picture.
	 * @return the bytes of the image file.
	 */
	private byte[] picture() throws MediaException
	{
		String path = System.getProperty( "camera.image", "stubs/camera.png" );
		try
		{
			return Files.readAllBytes( Paths.get( path ) );
		}
		catch( IOException ex )
		{
			throw new MediaException( "No camera picture at " + path );
		}
	}

	public void realize() throws MediaException
	{
		this.picture();
		this.setState( REALIZED );
	}

	public void close()
	{
		this.setState( CLOSED );
	}

	public String getContentType()
	{
		return "video/x-camera";
	}

	public Control[] getControls()
	{
		return new Control[] { this };
	}

	public Control getControl( String controlType )
	{
		return "VideoControl".equals( controlType ) ? this : null;
	}

	public Object initDisplayMode( int mode, Object arg )
	{
		try
		{
			byte[] picture = this.picture();
			return new ImageItem( null, Image.createImage( picture, 0, picture.length ), Item.LAYOUT_DEFAULT, "View finder" );
		}
		catch( MediaException ex )
		{
			throw new IllegalStateException( ex.getMessage() );
		}
	}

	public void setVisible( boolean visible )
	{
		// The view finder item is always shown.
	}

	public byte[] getSnapshot( String imageType ) throws MediaException
	{
		return this.picture();
	}

}
