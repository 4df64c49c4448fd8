/*
 * Part of the stand-in servers (see StandInServer): surefire's run listener that starts them before any test,
 * so that no test's app looks up the *.example hosts for real when its class doesn't start the stand-in itself.
 */
package standin;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StandInListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        StandInServer.start().closeConnections = true;
    }
}
