package org.norlario.mobile.mowecam;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.MainMenu;

/**
 * 
 * MIDlet entry point.
 * 
 */
public class MowecamMidlet extends MIDlet {

	/***************************************************************************
	 * Static members.
	 **************************************************************************/

	/**
	 * The active MIDlet.
	 */
	public static MowecamMidlet currentMidlet = null;

	/**
	 * Minimum length of an email which the user has to enter.
	 */
	public static final int MIN_EMAIL_LENGTH = 8;

	/***************************************************************************
	 * Data members.
	 **************************************************************************/

	/**
	 * Instance of main menu.
	 */
	private static MainMenu mainMenu;

	/***************************************************************************
	 * Constructors.
	 **************************************************************************/

	/**
	 * Default constructor. Registers this instance as the current MIDlet.
	 */
	public MowecamMidlet()
	{
		// Static handle so forms and the capture thread can reach setDisplayable and exit without
		// being passed the MIDlet. The most recently constructed instance wins.
		currentMidlet = this;
	}

	/***************************************************************************
	 * Methods.
	 **************************************************************************/

	/**
	 * Entry point for Mowecam. Shows the main menu, creating it on first start.
	 * 
	 * @see javax.microedition.midlet.MIDlet#startApp()
	 */
	public void startApp() {
		// first time app footprint will be created
		if (Display.getDisplay(this).getCurrent() == null) {
			// getCurrent is null only before anything has been shown, so the menu is built once.
			// Later startApp calls, such as a resume after pause, reuse it.
			mainMenu = new MainMenu();
			this.setDisplayable( mainMenu );
			return;
		}

		// Relies on MainMenu.instance, which the MainMenu constructor sets.
		this.setDisplayable( MainMenu.instance );
	}

	/**
	 * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
	 */
	public void destroyApp(boolean unconditional) {
	}

	/**
	 * @see javax.microedition.midlet.MIDlet#pauseApp()
	 */
	public void pauseApp() {
	}

	/**
	 * Convenience wrapper around displayable and alerts.
	 */
	public void setDisplayable( Displayable displayable )
	{
		Display.getDisplay(this).setCurrent( displayable );
	}

	/**
	 * Convenience wrapper around alerts and displayables that will display
	 * after alerts.
	 */
	public void setDisplayable( Alert alert, Displayable nextDisplayable )
	{
		// The alert shows first. When it is dismissed or times out, the display switches to
		// nextDisplayable.
		Display.getDisplay(this).setCurrent( alert, nextDisplayable );
	}
	
	/**
	 * Shuts down the system.
	 */
	public void exit() {
		try
		{
			// destroyApp does nothing here. Exceptions are swallowed, so exit never throws to the
			// command handler that called it.
			destroyApp( true );
			this.notifyDestroyed();
		}
		catch( Exception ex )
		{
			// just eat it and return
		}
	}

}
