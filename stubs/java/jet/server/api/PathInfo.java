// Stand-in for the report server API's resource description (jet.server.api.PathInfo): a folder or item of the
// stand-in server's resource tree, i.e. a directory or file under its resource directory. The kind of an item comes
// from its file extension: .cls report, .dsh dashboard, .lc library component, .cat catalog. Display name and
// description come from the optional sidecar file <name>.properties (keys displayName, description).
package jet.server.api;

import java.io.File;
import java.util.Properties;

public class PathInfo {

	public static final String REPORT_EXTENSION = ".cls";
	public static final String DASHBOARD_EXTENSION = ".dsh";
	public static final String LC_EXTENSION = ".lc";
	public static final String CATALOG_EXTENSION = ".cat";

	private final String path;
	private final File file;
	private final Properties info;

	/** path: the resource path on the server, e.g. /Sales/Orders.cls; info: the sidecar settings (may be empty). */
	public PathInfo(String path, File file, Properties info) {
		this.path = path;
		this.file = file;
		this.info = info;
	}

	public String getName() {
		return file.getName();
	}

	public String getPath() {
		return path;
	}

	/** The path of the folder holding this resource ("/" at the top). */
	public String getParentPath() {
		int slash = path.lastIndexOf('/');
		return slash <= 0 ? "/" : path.substring(0, slash);
	}

	/** The file or directory on disk that holds the resource. */
	public String getRealPath() {
		return file.getAbsolutePath();
	}

	public String getDisplayName() {
		String name = getName();
		int dot = name.lastIndexOf('.');
		return info.getProperty("displayName", isDir() || dot <= 0 ? name : name.substring(0, dot));
	}

	public String getDescription() {
		return info.getProperty("description");
	}

	/** Last change, in milliseconds since 1970. */
	public long getLastModified() {
		return file.lastModified();
	}

	public boolean isDir() {
		return file.isDirectory();
	}

	public boolean isReport() {
		return isKind(REPORT_EXTENSION);
	}

	public boolean isJDashboard() {
		return isKind(DASHBOARD_EXTENSION);
	}

	public boolean isLC() {
		return isKind(LC_EXTENSION);
	}

	public boolean isCatalog() {
		return isKind(CATALOG_EXTENSION);
	}

	private boolean isKind(String extension) {
		return file.isFile() && file.getName().toLowerCase().endsWith(extension);
	}

	@Override
	public String toString() {
		return path;
	}
}
