/*
 * Loops on its own thread: each pass snaps an image, base64-encodes it, shows a ProgressForm,
 * uploads it with ImageUploader, alerts the result and then sleeps for the refresh rate. The
 * volatile running flag is set by the constructor and cleared either by CameraForm's Stop or here
 * on any caught failure, and each failure also calls resetToStopped so the form's commands match.
 * The flag is checked only at the top of the loop, so a Stop during an upload or sleep takes
 * effect once that pass ends. It needs CameraForm.instance and MowecamMidlet.currentMidlet to be
 * set.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VideoControl;

import org.norlario.mobile.mowecam.MowecamMidlet;

/**
 * 
 * Implemented as a separate thread. Run snapshot, convert to base64 and post to
 * service.
 * 
 */
public final class CaptureTask implements Runnable {

	/***************************************************************************
	 * Data members.
	 **************************************************************************/
	private VideoControl videoControl;
	/**
	 * Volatile because the UI thread writes it while this thread reads it.
	 */
	public volatile boolean running = false;
	private Settings settings = null;

	/***************************************************************************
	 * Constructors.
	 **************************************************************************/

	/**
	 * Constructor.
	 * @param videoControl VideoControl to take snaps from.
	 */
	public CaptureTask( VideoControl videoControl, Settings settings )
	{
		this.videoControl = videoControl;
		this.running = true;
		this.settings = settings;
	}

	/***************************************************************************
	 * Methods.
	 **************************************************************************/

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public final void run()
	{
		while( this.running )
		{
			try
			{
				// A null type asks for the device's default snapshot encoding.
				byte[] image = videoControl.getSnapshot(null);

				if( image != null )
				{
					StringBuffer base64Image = Base64.encode( image, 0, image.length, null );

					// The count is of encoded text: a 3000-byte image gives 1000 four-character
					// groups plus a line break after every 15 groups, so 4000 + 66×2 = 4132 bytes.
					ProgressForm progress = new ProgressForm( "Posting", "Posting image, " + base64Image.toString().getBytes().length + " bytes." );
					MowecamMidlet.currentMidlet.setDisplayable( progress );

					String result = this.postImage( base64Image.toString().getBytes(), settings, progress );

					// send reports failure as text starting with ERROR= and anything else as
					// success; only the message after the six-character prefix is shown.
					if( result.startsWith("ERROR=") )
					{
						int fromIndex = result.indexOf("ERROR=") + "ERROR=".length();
						String error = result.substring( fromIndex );

						MowecamMidlet.currentMidlet.setDisplayable(
								new Alert("Error posting", error, null, AlertType.ERROR),
								 CameraForm.instance		
						);
					}
					else
					{
						MowecamMidlet.currentMidlet.setDisplayable(
								new Alert(
									"Success", "Image posted successfully", null, AlertType.INFO),
										CameraForm.instance
								);
					}
					
					// refreshRate is in seconds: "60" sleeps 60000 ms. A value that is not an
					// integer, such as an empty field, throws NumberFormatException and stops.
					Thread.sleep( Integer.parseInt( settings.refreshRate ) * 1000 );
				}
				else
				{
					// reset GUI
					CameraForm.instance.resetToStopped();
					this.running = false;
					MowecamMidlet.currentMidlet.setDisplayable(
							new Alert("Error", "Failure getting snaphot. [image was NULL]", null, AlertType.ERROR),
								CameraForm.instance
						);
				}
			}
			catch( MediaException ex )
			{
				this.running = false;

				// reset GUI
				CameraForm.instance.resetToStopped();
				MowecamMidlet.currentMidlet.setDisplayable(
						new Alert("Error", "Failuree getting snapshot. " + ex.getMessage(), null, AlertType.ERROR),
						CameraForm.instance
					);		
			}
			catch( NumberFormatException ex )
			{
				this.running = false;

				// reset GUI
				CameraForm.instance.resetToStopped();
				MowecamMidlet.currentMidlet.setDisplayable(
						new Alert("Error", "Refresh rate is not a whole number. " + ex.getMessage(), null, AlertType.ERROR),
						CameraForm.instance
					);
			}
			catch( InterruptedException ex )
			{
				this.running = false;

				CameraForm.instance.resetToStopped();
				MowecamMidlet.currentMidlet.setDisplayable( 
						new Alert("Error", "Thread interrupted. " + ex.getMessage(), null, AlertType.ERROR),
						CameraForm.instance
					);
			}
			
			catch( SecurityException ex )
			{
				// Unlike the other failures, this one returns to the main menu after the alert.
				this.running = false;

				// reset GUI
				CameraForm.instance.resetToStopped();

				MowecamMidlet.currentMidlet.setDisplayable(
						new Alert("Error", "Not allowed to capture image. " + ex.getMessage(), null, AlertType.ERROR),
						MainMenu.instance
					);		
			}
		}
	}

	/**
	 * A new uploader is built for each image, and it derives the folder id from the email each
	 * time.
	 */
	private String postImage( byte[] base64BytePng, Settings settings, ProgressForm form ) {
		ImageUploader uploader = new ImageUploader( base64BytePng, settings, form );
		return uploader.send();
	}
}
