package unnamed;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.norlario.mobile.mowecam.MowecamMidlet;

import static org.junit.Assert.fail;

/**
 * 
 * Drives the MIDlet running in MicroEmulator as a user would: picks menu entries, presses the
 * commands a screen offers and waits for what the display shows.
 * 
 */
final class Phone {

	/**
	 * Starts the MIDlet once for all tests.
	 */
	static synchronized void start() throws Exception
	{
		if( MowecamMidlet.currentMidlet == null )
		{
			Headless.main( new String[] { "--rms", "memory", "--appclassloader", "system", MowecamMidlet.class.getName() } );
		}
	}

	/**
	 * Waits until the display shows a screen with this title.
	 */
	static Displayable waitFor( String title ) throws InterruptedException
	{
		Displayable shown = null;
		for( long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep( 20 ) )
		{
			shown = Display.getDisplay( MowecamMidlet.currentMidlet ).getCurrent();
			if( shown != null && title.equals( shown.getTitle() ) ) return shown;
		}
		fail( "waited for " + title + ", shown: " + ( shown == null ? null : shown.getTitle() ) );
		return null;
	}

	/**
	 * The commands a screen offers, which MIDP lets no MIDlet read.
	 */
	private static Vector commandsOf( Displayable screen ) throws Exception
	{
		Method getCommands = Displayable.class.getDeclaredMethod( "getCommands" );
		getCommands.setAccessible( true );
		return (Vector) getCommands.invoke( screen );
	}

	/**
	 * Labels of the commands a screen offers.
	 */
	static List<String> commands( Displayable screen ) throws Exception
	{
		List<String> labels = new ArrayList<String>();
		for( Object command : commandsOf( screen ) ) labels.add( ( (Command) command ).getLabel() );
		return labels;
	}

	/**
	 * Presses a command of a screen, as the phone's keys do.
	 */
	static void press( Displayable screen, String label ) throws Exception
	{
		for( Object command : commandsOf( screen ) )
		{
			if( label.equals( ( (Command) command ).getLabel() ) )
			{
				MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction( (Command) command, screen );
				return;
			}
		}
		fail( "no command " + label + " on " + screen.getTitle() );
	}

	/**
	 * Goes back to the main menu, selects an entry and presses OK.
	 */
	static void choose( String entry ) throws Exception
	{
		MowecamMidlet.currentMidlet.setDisplayable( MainMenu.instance );
		// setCurrent is queued: wait until the queue has shown the menu, so it cannot hide what OK shows
		CountDownLatch shown = new CountDownLatch( 1 );
		Display.getDisplay( MowecamMidlet.currentMidlet ).callSerially( shown::countDown );
		shown.await( 10, TimeUnit.SECONDS );
		MainMenu menu = (MainMenu) waitFor( "Main Menu" );
		for( int i = 0; i < menu.size(); i++ )
		{
			if( entry.equals( menu.getString( i ) ) ) menu.setSelectedIndex( i, true );
		}
		press( menu, "OK" );
	}

}
