package unnamed;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.norlario.mobile.mowecam.MowecamMidlet;

import static org.junit.Assert.assertNull;

/**
 * 
 * Exit, run last: it ends the MIDlet the other tests use.
 * 
 */
public class ExitTest {

	@Test
	public void exitDestroysMidlet() throws Exception
	{
		Phone.start();
		Phone.choose( "Exit" );
		// The emulator drops the context of a MIDlet once it is destroyed.
		for( int i = 0; i < 500 && MIDletBridge.getMIDletContext( MowecamMidlet.currentMidlet ) != null; i++ ) Thread.sleep( 20 );
		assertNull( MIDletBridge.getMIDletContext( MowecamMidlet.currentMidlet ) );
	}

}
