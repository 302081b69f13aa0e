// Stand-in for the report server API's exception (jet.server.api.exception.UnknownResource): no resource (folder or
// item) has the path asked for.
package jet.server.api.exception;

public class UnknownResource extends Exception {

	private static final long serialVersionUID = 1L;

	public UnknownResource(String message) {
		super(message);
	}
}
