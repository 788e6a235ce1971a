package unnamed;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * 
 * All tests share one running MIDlet, so they run in this order, Exit last.
 * 
 */
@RunWith( Suite.class )
@Suite.SuiteClasses( { ScreensTest.class, CaptureTest.class, ExitTest.class } )
public class MowecamTests {
}
