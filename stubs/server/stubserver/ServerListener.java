// Replacement for the group-buying backend that can't be had here: starts that replacement server
// (BackendServer) once at the start of a JUnit run; surefire registers this listener.
package stubserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class ServerListener extends RunListener {

	@Override
	public void testRunStarted(Description description) throws Exception {
		BackendServer.start();
	}
}
