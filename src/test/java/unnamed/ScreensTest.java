/*
 * Walks the main menu and the screens it opens on the shared MIDlet, checking titles, texts and
 * commands. Each test reaches its screen through Phone.choose, which returns to the main menu
 * first. Most tests end back on the menu or a screen that the next choose can leave. Saved values
 * are checked by reading them back through SettingsStore, which Phone's emulator start backs with
 * an in-memory record store.
 */
package unnamed;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * 
 * The main menu and the screens it opens, in the running MIDlet.
 * 
 */
public class ScreensTest {

	@BeforeClass
	public static void startMidlet() throws Exception
	{
		Phone.start();
	}

	@Test
	public void startShowsMainMenu() throws Exception
	{
		// waitFor polls the display for up to 10 seconds and fails the test if the title never
		// shows.
		List menu = (List) Phone.waitFor( "Main Menu" );
		String[] entries = new String[menu.size()];
		for( int i = 0; i < entries.length; i++ ) entries[i] = menu.getString( i );
		assertEquals( Arrays.asList( "Camera", "Settings", "About", "Exit" ), Arrays.asList( entries ) );
	}

	@Test
	public void aboutReturnsToMenu() throws Exception
	{
		Phone.choose( "About" );
		Alert about = (Alert) Phone.waitFor( "About..." );
		assertTrue( about.getString().startsWith( "Mowecam" ) );
		Phone.press( about, "OK" );
		Phone.waitFor( "Main Menu" );
	}

	/**
	 * Fills the settings form and presses Save.
	 */
	private static void save( String url, String refreshRate, String email ) throws Exception
	{
		Phone.choose( "Settings" );
		// The fields are found by position (url, refresh rate, email), so reordering the form
		// breaks this.
		Form form = (Form) Phone.waitFor( "Settings" );
		( (TextField) form.get( 0 ) ).setString( url );
		( (TextField) form.get( 1 ) ).setString( refreshRate );
		( (TextField) form.get( 2 ) ).setString( email );
		Phone.press( form, "Save Settings" );
	}

	@Test
	public void saveStoresSettings() throws Exception
	{
		save( "http://127.0.0.1:1/mowecam/postimage.php", "7", "saved.user@mail.example" );
		Alert saved = (Alert) Phone.waitFor( "Success" );
		assertEquals( "Settings have been saved", saved.getString() );

		// Reads back from storage, so this checks what Save wrote, not just what the form holds.
		Settings stored = new SettingsStore().loadSettings();
		assertEquals( "http://127.0.0.1:1/mowecam/postimage.php", stored.url );
		assertEquals( "7", stored.refreshRate );
		assertEquals( "saved.user@mail.example", stored.email );
		Phone.press( saved, "OK" );
		Phone.waitFor( "Main Menu" );
	}

	@Test
	public void saveRefusesShortOrPlainEmail() throws Exception
	{
		// Email stored by an earlier save; each refused address must leave it unchanged.
		String before = new SettingsStore().loadSettings().email;
		// One address too short and one without an at sign; both must be refused.
		String[] refused = { "a@b.com", "no.at.sign.here" };
		for( int i = 0; i < refused.length; i++ )
		{
			save( "http://127.0.0.1:2/mowecam/postimage.php", "9", refused[i] );
			Alert error = (Alert) Phone.waitFor( "Error" );
			assertTrue( error.getString().startsWith( "Mowecam requires email" ) );
			assertEquals( before, new SettingsStore().loadSettings().email );
			Phone.press( error, "OK" );
			// OK on the error returns to the form, ready for the next address.
			Phone.waitFor( "Settings" );
		}
	}

	@Test
	public void encodingsAndBack() throws Exception
	{
		Phone.choose( "Settings" );
		Phone.press( Phone.waitFor( "Settings" ), "Encodings" );
		Alert encodings = (Alert) Phone.waitFor( "Encoding" );
		assertEquals( "e: encoding=png", encodings.getString() );
		Phone.press( encodings, "OK" );
		Phone.press( Phone.waitFor( "Settings" ), "Back" );
		Phone.waitFor( "Main Menu" );
	}

	@Test
	public void cameraOpensViewFinderOnceThePictureIsThere() throws Exception
	{
		// A missing file makes the camera fail to realize, which shows the error instead of the
		// camera form.
		System.setProperty( "camera.image", "target/no-such-picture.png" );
		try
		{
			Phone.choose( "Camera" );
			Alert error = (Alert) Phone.waitFor( "Error" );
			assertTrue( error.getString().startsWith( "Cannot create player" ) );
		}
		finally
		{
			// Cleared in finally so the second choose, and later tests, use the default
			// stubs/camera.png.
			System.clearProperty( "camera.image" );
		}

		Phone.choose( "Camera" );
		Form camera = (Form) Phone.waitFor( "Status: Stopped" );
		assertTrue( camera.get( 0 ) instanceof ImageItem );
		assertEquals( "View finder", ( (StringItem) camera.get( 1 ) ).getText() );
		assertEquals( Arrays.asList( "Back", "Start" ), Phone.commands( camera ) );
	}

}
