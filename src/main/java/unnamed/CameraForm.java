/*
 * Shows a live camera viewfinder and starts or stops a background thread that repeatedly snaps and
 * uploads images. The constructor opens the capture player first, so a device without a
 * VideoControl makes construction fail with MediaException before any command is added. Start
 * reads the stored settings, checks the email length, swaps Start for Stop and runs a new
 * CaptureTask on its own thread with this form's VideoControl. Stop restores the Start state and
 * clears that task's running flag. The public static instance is how CaptureTask, running off the
 * UI thread, brings the display back here and calls resetToStopped.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import org.norlario.mobile.mowecam.MowecamMidlet;

/**
 * 
 * Main camera form. Creates a VideoControl.
 * 
 */
public final class CameraForm extends Form implements CommandListener
{
	/***************************************************************************
	 * Static members.
	 **************************************************************************/

	/**
	 * Back command.
	 */
	private static final Command backCommand = new Command("Back", Command.BACK, 0);
	
	/**
	 * Start command.
	 */
	private static final Command startCommand = new Command("Start","Start the webcam", Command.OK, 1);

	/**
	 * Stop command.
	 */
	private static final Command stopCommand = new Command("Stop","Stop the webcam", Command.STOP, 2);
	
	/***************************************************************************
	 * Data members.
	 **************************************************************************/

	/**
	 * VideoControl.
	 */
	private VideoControl videoControl;
	
	/**
	 * Player to render VideoControl using factory method.
	 */
	private Player player;

	/**
	 * Task for capture.
	 */
	private CaptureTask captureTask;

	/**
	 * Static reference to current instance.
	 */
	public static CameraForm instance;

	/***************************************************************************
	 * Constructors.
	 **************************************************************************/

	/**
	 * Constructor.
	 */
	public CameraForm() throws MediaException, IOException, SecurityException
	{
		super("Status: Stopped");
		// Must run before the commands are added: any exception it throws leaves construction
		// unfinished, and instance is never set.
		initCamera();

		this.addCommand( backCommand );
		this.addCommand( startCommand );
		this.setCommandListener( this );

		instance = this;
	}

	/***************************************************************************
	 * Methods.
	 **************************************************************************/

	/**
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public final void commandAction(Command command, Displayable displayable) {

		if( command == backCommand )
		{
			MowecamMidlet.currentMidlet.setDisplayable( MainMenu.instance );
		}

		else if( command == stopCommand )
		{
			this.resetToStopped();
			// Stop is added in the same call that creates captureTask, so the task exists whenever
			// Stop can be chosen; the task's loop sees the cleared flag only at its next check.
			captureTask.running = false;
		}

		else if( command == startCommand )
		{
			// Settings are read again on every Start, so values saved in the settings form apply
			// from the next Start.
			Settings settings = loadSettings();
				
			if( settings != null )
			{
				// A store with no record yields defaults with an empty email, so with nothing
				// saved the length is 0, below the minimum of 8, and this alert appears.
				if( settings.email.length() < MowecamMidlet.MIN_EMAIL_LENGTH )
				{
					MowecamMidlet.currentMidlet.setDisplayable(
						new Alert("Error",
							"Email is empty or too short. Please enter an email in settings which is at least " + MowecamMidlet.MIN_EMAIL_LENGTH + " characters.", 
							null, AlertType.ERROR ),
						this
					);

					return;
				}
				
				this.removeCommand( startCommand );
				this.addCommand( stopCommand );
				// Set before the thread starts, so a snapshot failing at once can reset it.
				this.setTitle("Status: Started");

				// A new task is made for each Start; every path that shows Start again has already
				// cleared the previous task's running flag.
				this.captureTask = new CaptureTask( videoControl, settings );

				Thread threadTask = new Thread( captureTask );
				threadTask.start();
			}
			else
			{
				MowecamMidlet.currentMidlet.setDisplayable(
					new Alert("Error", "Unable to load settings from record store", null, AlertType.ERROR ),
					this
				);
			}
		}
	}

	/**
	 * Loads settings into Settings object from record store.
	 * @return Settings value object, or null if loading failed.
	 */
	private Settings loadSettings() {
		// Null tells the caller that loading failed; a store with no record still yields a default
		// Settings, not null.
		Settings settingsLoaded = null;

		try {
			SettingsStore settingsStore = new SettingsStore();
			settingsLoaded = settingsStore.loadSettings();
		}
		catch( SettingsException ex )
		{
			// eat it
		}

		return settingsLoaded;
	}

	/**
	 * Changes GUI back to start state.
	 */
	public final void resetToStopped()
	{
		// Reverses Start's command swap; it is called from CaptureTask's thread on failure as well
		// as from Stop.
		this.removeCommand( stopCommand );
		this.addCommand( startCommand );
		this.setTitle("Status: Stopped");
	}

	private void initCamera() throws MediaException, IOException, SecurityException
	{
		// The capture locator opens the device camera; creating or realizing the player may throw
		// MediaException, IOException or SecurityException, and all of them pass to the caller.
		player = Manager.createPlayer("capture://video");

		player.realize();

		videoControl = (VideoControl) player.getControl("VideoControl");

		if (videoControl != null) {
			Item video = (Item) videoControl.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE, null);
			video.setLayout(Item.LAYOUT_CENTER );

			this.append( video );

			StringItem label = new StringItem("", "View finder");
			label.setLayout(Item.LAYOUT_CENTER);
			this.append(label);
			
			// Starting the player makes the viewfinder live; the same control later serves
			// CaptureTask's getSnapshot calls.
			player.start();
			videoControl.setVisible(true);
		}
		else
		{
			// Without a VideoControl there is no view finder and nothing to snap.
			throw new MediaException("No video control");
		}
	}
}
