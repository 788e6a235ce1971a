/*
 * Home screen: a four-entry list whose OK command opens the camera form or the settings form,
 * shows the about alert, or exits, chosen purely by the selected index. The settings form is built
 * once in the constructor, while the camera form is built on first use and then reused. If
 * building it throws, it stays null and the next choice tries again. The static instance is the
 * screen other forms return to.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.media.MediaException;

import org.norlario.mobile.mowecam.MowecamMidlet;

/**
 * 
 * List with main menu options.
 * 
 */
public final class MainMenu extends List implements CommandListener {

	/***************************************************************************
	 * Static members.
	 **************************************************************************/

	/**
	 * Instance of current menu.
	 */
	public static MainMenu instance = null;

	/**
	 * UI strings for main menu.
	 */
	private static final String[] menuItems = {
		"Camera",
		"Settings",
		"About",
		"Exit"
	};

	/**
	 * UI icons for main list.
	 */
	private static final Image[] menuIcons = {
		null,
		null,
		null,
		null
	};

	/**
	 * Select flags used when prompting user for selection.
	 */
	private static final boolean[] selectedFlags = {
		false,
		false,
		false,
		false
	};

	/**
	 * Camera at single instance.
	 */
	private static CameraForm cameraForm;

	/**
	 * Settings form at single instance.
	 */
	private static SettingsForm settingsForm;
	
	/**
	 * Static reference to about custom alert.
	 */
	private static final Alert aboutAlert = new Alert("About...", "Mowecam 0.1.5, coded by Alex Sample <alex.sample@mail.example>, http://blog.sample-site.example", null, AlertType.INFO );

	/***************************************************************************
	 * Constructors.
	 **************************************************************************/

	/**
	 * Default constructor.
	 */
	public MainMenu() {
		// The items and icons arrays must have the same length, four here, or List throws
		// IllegalArgumentException.
		super("Main Menu", List.IMPLICIT, menuItems, menuIcons );
		this.addCommand( new Command( "OK", Command.ITEM, 10 ) );
		this.setCommandListener( this );
		this.setSelectedFlags( selectedFlags );
		super.setSelectCommand( null );
		super.setFitPolicy( Choice.TEXT_WRAP_DEFAULT );
		// Back in CameraForm and SettingsForm, and several of their alerts, return to this
		// instance.
		instance = this;
		
		// Stored settings are read here, once, so the settings form starts with the values saved
		// at app start and keeps later edits for the rest of the session.
		settingsForm = new SettingsForm();
	}

	/***************************************************************************
	 * Methods.
	 **************************************************************************/

	/**
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public final void commandAction(Command command, Displayable displayable) {
		// The command itself is ignored; only the highlighted entry decides the action, and an
		// index outside 0 to 3 does nothing.
		int selectedIndex = this.getSelectedIndex();

		switch( selectedIndex )
		{
			case 0:
			{
				try
				{
					if( cameraForm == null ) cameraForm = new CameraForm();
					MowecamMidlet.currentMidlet.setDisplayable( cameraForm );
				}
				catch( IOException ex )
				{
					// With no next screen given, the display returns to the current screen after
					// the alert.
					MowecamMidlet.currentMidlet.setDisplayable( new Alert("Error", "Error connecting to camera. " + ex.getMessage(), null, AlertType.ERROR) );
				}
				catch( MediaException ex )
				{
					MowecamMidlet.currentMidlet.setDisplayable( new Alert("Error", "Cannot create player for this stream and type. " + ex.getMessage(), null, AlertType.ERROR) );
				}
				catch( SecurityException ex )
				{
					MowecamMidlet.currentMidlet.setDisplayable( new Alert("Error", "Not allowed to to create player. " + ex.getMessage(), null, AlertType.ERROR) );
				}
				
				break;
			}
			
			case 1:
			{
				MowecamMidlet.currentMidlet.setDisplayable( settingsForm );
				break;
			}
			
			case 2:
			{
				MowecamMidlet.currentMidlet.setDisplayable( aboutAlert, this );
				break;
			}
			
			case 3:
			{
				// exit destroys the MIDlet and swallows any exception.
				MowecamMidlet.currentMidlet.exit();
				break;
			}
		}
	}

}
