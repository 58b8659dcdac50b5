/*
 * Stand-in for javax.microedition.io.Connection (the Java ME connection framework that JSR-82
 * builds on), which no registry serves: a link that Connector opened and that can be closed.
 */
package javax.microedition.io;

import java.io.IOException;

public interface Connection {
	public void close() throws IOException;
}
