// Stand-in for the report server API's entry point (jet.server.api.rmi.RemoteReportServerToolkit): instead of an RMI
// connection to host:port it hands out a local server whose folders and items are directories and files under the
// directory set by the setting visualization.server.dir (relative to the AM home folder unless absolute).
package jet.server.api.rmi;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.applimation.factory.AMBeanFactory;

public class RemoteReportServerToolkit {

	private static final Log logger = LogFactory.getLog(RemoteReportServerToolkit.class);

	public static final String RESOURCE_DIR_SETTING = "visualization.server.dir";

	public static RemoteRptServer getRemoteRptServer(String host, String port) {
		String dir = System.getProperty(RESOURCE_DIR_SETTING);
		if (dir == null || dir.trim().length() == 0) {
			throw new IllegalStateException("The setting " + RESOURCE_DIR_SETTING + " is not set");
		}
		File root = new File(dir.trim());
		if (!root.isAbsolute()) {
			root = new File(AMBeanFactory.mainPath, dir.trim());
		}
		root.mkdirs();
		logger.debug("Report server " + host + ":" + port + " serves the resources under " + root.getAbsolutePath());
		return new RemoteRptServer(host, port, new RemoteResourceManager(root));
	}
}
