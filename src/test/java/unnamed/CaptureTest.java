/*
 * Runs the camera's capture loop end to end against a local upload service and checks what it
 * stores. Each test gets a fresh temporary folder and an UploadService on a free port. It saves
 * settings through SettingsStore, opens Camera and presses Start, then waits on display titles
 * through Phone and reads the stored files. The MIDlet is shared by all tests, so @After presses
 * Stop if capture is still running and clears camera.image so that the next test sees the default
 * picture again.
 */
package unnamed;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import uploadservice.UploadService;

import static org.junit.Assert.*;

/**
 * 
 * Camera's Start and Stop, posting to the stand-in upload service, in the running MIDlet.
 * 
 */
public class CaptureTest {

	/**
	 * Temporary folder the service stores into; pictures() reads it, one subfolder per mowecamDir
	 * value.
	 */
	private File uploads;

	private HttpServer service;

	/**
	 * Refresh rate that start() saves; JUnit makes a new instance for each test, so a test that
	 * changes it affects only itself.
	 */
	private String refreshRate = "1";

	@BeforeClass
	public static void startMidlet() throws Exception
	{
		Phone.start();
	}

	@Before
	public void startService() throws Exception
	{
		this.uploads = Files.createTempDirectory( "uploads" ).toFile();
		// Port 0 lets the service pick any free port, which the tests read back through
		// getAddress().
		this.service = UploadService.start( 0, this.uploads );
	}

	@After
	public void stopCapture() throws Exception
	{
		// Stop is offered only while capture runs, so an already stopped camera is left alone.
		if( Phone.commands( CameraForm.instance ).contains( "Stop" ) )
		{
			Phone.press( CameraForm.instance, "Stop" );
			// lets a post in progress end before the next test
			Thread.sleep( 1500 );
		}
		this.service.stop( 0 );
		// Without this, a picture set by largePicture or a missing path would carry into the next
		// test.
		System.clearProperty( "camera.image" );
	}

	private String url( int port )
	{
		// The path matches the context that UploadService.start registers.
		return "http://127.0.0.1:" + port + "/mowecam/postimage.php";
	}

	/**
	 * Saves the settings, opens the camera and presses Start.
	 */
	private Form start( String url, String email ) throws Exception
	{
		Settings settings = new Settings();
		settings.url = url;
		settings.refreshRate = this.refreshRate;
		settings.email = email;
		// Saved before the Camera entry is chosen, so the capture started below posts with these
		// values.
		new SettingsStore().saveSettings( settings );

		Phone.choose( "Camera" );
		Form camera = (Form) Phone.waitFor( "Status: Stopped" );
		Phone.press( camera, "Start" );
		return camera;
	}

	/**
	 * Pictures stored by the upload service, in all folders.
	 */
	private List<File> pictures()
	{
		List<File> pictures = new ArrayList<File>();
		for( File folder : this.uploads.listFiles() ) pictures.addAll( Arrays.asList( folder.listFiles() ) );
		return pictures;
	}

	@Test
	public void startPostsCameraPictureEveryRefresh() throws Exception
	{
		Form camera = this.start( this.url( this.service.getAddress().getPort() ), "first.user@mail.example" );
		Phone.waitFor( "Success" );
		assertEquals( "Status: Started", camera.getTitle() );
		assertEquals( Arrays.asList( "Back", "Stop" ), Phone.commands( camera ) );

		// Polls for up to 5 seconds (250 × 20 ms) until two pictures exist, that is until two
		// refreshes have posted.
		for( int i = 0; i < 250 && this.pictures().size() < 2; i++ ) Thread.sleep( 20 );
		File[] folders = this.uploads.listFiles();
		assertEquals( 1, folders.length );
		assertTrue( folders[0].getName().matches( "d[0-9]+" ) );
		assertEquals( 2, this.pictures().size() );
		// With camera.image cleared the camera reads stubs/camera.png, so each stored picture must
		// equal it byte for byte.
		byte[] picture = Files.readAllBytes( Paths.get( "stubs/camera.png" ) );
		for( File stored : this.pictures() ) assertArrayEquals( picture, Files.readAllBytes( stored.toPath() ) );
	}

	@Test
	public void stopEndsPosting() throws Exception
	{
		Form camera = this.start( this.url( this.service.getAddress().getPort() ), "stop.user@mail.example" );
		Phone.waitFor( "Success" );
		Phone.press( camera, "Stop" );
		assertEquals( "Status: Stopped", camera.getTitle() );
		assertEquals( Arrays.asList( "Back", "Start" ), Phone.commands( camera ) );

		// Counted after Stop; 2.5 seconds later no further picture may have appeared.
		int posted = this.pictures().size();
		Thread.sleep( 2500 );
		assertEquals( posted, this.pictures().size() );
	}

	/**
	 * Writes a camera picture larger than one 1700-byte chunk of Base64.
	 */
	private byte[] largePicture() throws Exception
	{
		byte[] picture = new byte[4000];
		// A fixed seed gives the same bytes on every run; 4000 bytes encode to 5336 Base64
		// characters, more than three 1700-character chunks.
		new Random( 4000 ).nextBytes( picture );
		File file = File.createTempFile( "camera", ".png" );
		Files.write( file.toPath(), picture );
		// The camera reads this file at every snapshot until @After clears the property.
		System.setProperty( "camera.image", file.getPath() );
		return picture;
	}

	@Test
	public void largePictureArrivesWholeFromSeveralChunks() throws Exception
	{
		byte[] picture = this.largePicture();
		this.start( this.url( this.service.getAddress().getPort() ), "large.user@mail.example" );
		Phone.waitFor( "Success" );
		// A single stored picture shows that all chunks were joined under one cid before the last
		// one was written.
		assertEquals( 1, this.pictures().size() );
		assertArrayEquals( picture, Files.readAllBytes( this.pictures().get( 0 ).toPath() ) );
	}

	@Test
	public void serviceErrorStopsTheChunks() throws Exception
	{
		final AtomicInteger requests = new AtomicInteger();
		// Answers 500 with no body to every request and counts the requests.
		HttpServer failing = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		failing.createContext( "/", exchange -> {
			requests.incrementAndGet();
			exchange.sendResponseHeaders( 500, -1 );
			exchange.close();
		} );
		failing.start();
		try
		{
			this.largePicture();
			this.start( this.url( failing.getAddress().getPort() ), "failing.user@mail.example" );
			Alert error = (Alert) Phone.waitFor( "Error posting" );
			assertEquals( "500", error.getString() );
			// Only one request arrived: the upload stops after the first chunk fails instead of
			// sending the rest.
			assertEquals( 1, requests.get() );
		}
		finally
		{
			failing.stop( 0 );
		}
	}

	@Test
	public void nothingListeningShowsTheConnectionError() throws Exception
	{
		// Binding port 0 and closing the socket at once yields a port with nothing listening, so
		// the post is refused.
		ServerSocket socket = new ServerSocket( 0, 1, InetAddress.getByName( "127.0.0.1" ) );
		int port = socket.getLocalPort();
		socket.close();

		this.start( this.url( port ), "offline.user@mail.example" );
		Alert error = (Alert) Phone.waitFor( "Error posting" );
		assertEquals( "Connection refused", error.getString() );
	}

	@Test
	public void emptyRefreshRateStopsAfterTheFirstPost() throws Exception
	{
		// An empty rate is saved, so the first post still happens and only the wait for the next
		// one fails.
		this.refreshRate = "";
		Form camera = this.start( this.url( this.service.getAddress().getPort() ), "empty.rate@mail.example" );
		Alert error = (Alert) Phone.waitFor( "Error" );
		assertTrue( error.getString().startsWith( "Refresh rate is not a whole number" ) );
		assertEquals( "Status: Stopped", camera.getTitle() );
		assertEquals( 1, this.pictures().size() );
	}

	@Test
	public void shortEmailStartsNothing() throws Exception
	{
		// This six-character address is refused before any post, so half a second later nothing is
		// stored.
		Form camera = this.start( this.url( this.service.getAddress().getPort() ), "a@b.cd" );
		Alert error = (Alert) Phone.waitFor( "Error" );
		assertTrue( error.getString().startsWith( "Email is empty or too short" ) );
		assertEquals( "Status: Stopped", camera.getTitle() );
		assertEquals( Arrays.asList( "Back", "Start" ), Phone.commands( camera ) );
		Thread.sleep( 500 );
		assertEquals( 0, this.pictures().size() );
	}

	@Test
	public void pictureMissingWhileCapturingStopsCapture() throws Exception
	{
		Form camera = this.start( this.url( this.service.getAddress().getPort() ), "missing.user@mail.example" );
		Phone.waitFor( "Success" );
		// The camera reads the file afresh at each snapshot, so the next refresh finds no picture.
		System.setProperty( "camera.image", "target/no-such-picture.png" );
		Alert error = (Alert) Phone.waitFor( "Error" );
		assertTrue( error.getString().startsWith( "Failuree getting snapshot" ) );
		assertEquals( "Status: Stopped", camera.getTitle() );
		assertEquals( Arrays.asList( "Back", "Start" ), Phone.commands( camera ) );
	}

}
