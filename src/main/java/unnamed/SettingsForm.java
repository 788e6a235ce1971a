/*
 * Lets the user edit and store the endpoint URL, refresh rate and email, and view the device's
 * snapshot encodings. The constructor fills the text fields from SettingsStore, falling back to
 * defaults with an error alert when the store cannot be read. Because MainMenu keeps a single
 * instance, typed values persist between visits even when unsaved. Save first checks the email,
 * then writes a fresh Settings with version "1", returning to the main menu on success or staying
 * here on failure. CameraForm reads the stored values again at each Start, so saving takes effect
 * at the next Start.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.norlario.mobile.mowecam.MowecamMidlet;

/**
 * 
 * Main settings form.
 * 
 */
public final class SettingsForm extends Form implements CommandListener {

	/***************************************************************************
	 * Static members.
	 **************************************************************************/

	/**
	 * Labels for image size types.
	 */
	private static final String[] sizeOptions = { "120x160", "480x640", "960x1280" };

	/**
	 * Default images for ChoiceGroup.
	 */
	private static final Image[] sizeImages = { null, null, null };

	/**
	 * Back command.
	 */
	private static final Command backCommand = new Command("Back", Command.BACK, 0);

	/**
	 * Save command.
	 */
	private static final Command saveCommand = new Command("Save Settings", Command.OK, 1);

	/**
	 * Encodings command.
	 */
	private static final Command encodingsCommand = new Command("Encodings", "View allowed encodings for this device", Command.HELP, 2);

	/***************************************************************************
	 * Data members.
	 **************************************************************************/

	/**
	 * Field for REST endpoint URL.
	 */
	private TextField urlField;

	/**
	 * Field for image refresh rate.
	 */
	private TextField refreshField;

	/**
	 * Email.
	 */
	private TextField emailField;

	/**
	 * Size choices for pictures.
	 */
	private ChoiceGroup sizeChoice = new ChoiceGroup( "Image Size", ChoiceGroup.EXCLUSIVE, sizeOptions, sizeImages );

	/***************************************************************************
	 * Constructors.
	 **************************************************************************/

	/**
	 * Constructor.
	 */
	public SettingsForm()
	{
		super("Settings");

		// creates the fields
		this.buildFields();

		// buildFields has already appended the three text fields, so the size choice appears below
		// them.
		this.append( sizeChoice );
		this.addCommand( backCommand );
		this.addCommand( saveCommand );
		this.addCommand( encodingsCommand );
		this.setCommandListener( this );
	}

	/***************************************************************************
	 * Methods.
	 **************************************************************************/

	/**
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public final void commandAction(Command command, Displayable displayable) {

		// Three separate checks; each command object matches at most one of them.
		if( command == backCommand )
		{
			MowecamMidlet.currentMidlet.setDisplayable( MainMenu.instance );
		}

		if( command == saveCommand )
		{
			// Needs at least 8 characters and an @: a 7-character entry with @ is rejected, a
			// 9-character one with @ passes, and 8 characters without @ fail. CameraForm checks
			// only the length.
			if( ( emailField.getString().length() < MowecamMidlet.MIN_EMAIL_LENGTH ) ||
				( emailField.getString().indexOf("@") < 0 ) )
			{
				MowecamMidlet.currentMidlet.setDisplayable(
					new Alert("Error",
						"Mowecam requires email field to support mutliple users on same server. Email does not have to be valid.",
						null, AlertType.ERROR ),
					this
				);

				return;
			}

			// update settings object and persist
			if( this.saveFromFields() )
			{
				MowecamMidlet.currentMidlet.setDisplayable(
						new Alert("Success", "Settings have been saved", null, AlertType.CONFIRMATION),
						MainMenu.instance
				);
			}
			else
			{
				// Staying on this form keeps the typed values, so Save can be tried again.
				MowecamMidlet.currentMidlet.setDisplayable(
						new Alert("Error", "Settings were NOT saved", null, AlertType.ERROR),
						this
				);
			}

		}

		if( command == encodingsCommand )
		{
			// getProperty returns null where the device does not define the property, which string
			// concatenation shows as "e: null".
			final Alert encodingsAlert = new Alert("Encoding", "e: " + System.getProperty("video.snapshot.encodings"), null, AlertType.INFO);
			MowecamMidlet.currentMidlet.setDisplayable( encodingsAlert, this );
		}
	}

	/**
	 * Retrives settings from store and builds fields.
	 */
	private void buildFields() {

		// load settings
		Settings settings = null;

		try
		{
			SettingsStore store = new SettingsStore();
			settings = store.loadSettings();
		}
		catch( SettingsException ex )
		{
			final Alert settingsError = new Alert("Error", "Error getting settings from mobile storage. " + ex.getMessage(), null, AlertType.ERROR);
			// After the alert the display goes to this form.
			MowecamMidlet.currentMidlet.setDisplayable( settingsError, this );
			// Defaults give the fields below values to start from even when the store failed.
			settings = new Settings(); // breath life into default settings
		}

		// The maximum sizes are 60 and 30 characters; TextField throws IllegalArgumentException
		// for an initial value longer than its maximum or not matching its constraint, such as
		// non-digits in the NUMERIC refresh field.
		urlField = new TextField("Endpoint URL:", settings.url, 60, TextField.URL );
		refreshField = new TextField("Refresh rate (s):", settings.refreshRate, 30, TextField.NUMERIC );
		emailField = new TextField("Email: ", settings.email, 30, TextField.EMAILADDR );

		TextField[] textFields = { urlField, refreshField, emailField };

		for( int i = 0; i < textFields.length; i++ )
		{
			this.append( textFields[i] );
		}

	}

	/**
	 * Creates and persists a settings value object from form fields.
	 */
	private boolean saveFromFields() {

		boolean success = false;

		try
		{
			SettingsStore store = new SettingsStore();
			// A fresh object, so what reaches the store is exactly the three text fields plus a
			// fixed version.
			Settings settings = new Settings();

			settings.version = "1";
			settings.url = urlField.getString();
			settings.email = emailField.getString();
			settings.refreshRate = refreshField.getString();

			// Any store failure surfaces as SettingsException and leaves success false.
			store.saveSettings( settings );
			success = true;
		}
		catch( SettingsException ex )
		{
			success = false;
		}
		
		return success;
	}
}
