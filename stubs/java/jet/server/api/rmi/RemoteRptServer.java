// Stand-in for the report server API's server handle (jet.server.api.rmi.RemoteRptServer): the host and port asked
// for, and the manager of the server's resource tree (see RemoteReportServerToolkit).
package jet.server.api.rmi;

public class RemoteRptServer {

	private final String host;
	private final String port;
	private final RemoteResourceManager resourceManager;

	public RemoteRptServer(String host, String port, RemoteResourceManager resourceManager) {
		this.host = host;
		this.port = port;
		this.resourceManager = resourceManager;
	}

	public String getHost() {
		return host;
	}

	public String getPort() {
		return port;
	}

	public RemoteResourceManager getResourceManager() {
		return resourceManager;
	}
}
