// Stand-in for the report server API's exception (jet.server.api.exception.NoPrivilegeException): the user may not
// read or change a resource (here: the file system refuses it).
package jet.server.api.exception;

public class NoPrivilegeException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoPrivilegeException(String message) {
		super(message);
	}
}
