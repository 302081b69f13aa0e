// Stand-in for the report server API's resource manager (what RemoteRptServer.getResourceManager() returns): lists,
// describes and removes the server's folders and items, kept as directories and files under one root directory
// (resource path /Sales/Orders.cls = file <root>/Sales/Orders.cls; see PathInfo for the kinds of items). Each item
// has one version, 1, created when its file was created, by the sidecar's "creator" or else the file's owner.
package jet.server.api.rmi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import jet.server.api.LCVersionRecord;
import jet.server.api.PathInfo;
import jet.server.api.ReportVersionRecord;
import jet.server.api.exception.NoPrivilegeException;
import jet.server.api.exception.UnknownResource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RemoteResourceManager {

	private static final Log logger = LogFactory.getLog(RemoteResourceManager.class);

	private static final int VERSION = 1;

	private final File root;

	public RemoteResourceManager(File root) {
		this.root = root;
	}

	public Vector<PathInfo> getFoldersInPath(String user, String path) throws RemoteException, NoPrivilegeException, UnknownResource {
		return list(path, null);
	}

	public Vector<PathInfo> getCatalogsInPath(String user, String path) throws RemoteException, NoPrivilegeException, UnknownResource {
		return list(path, PathInfo.CATALOG_EXTENSION);
	}

	public Vector<PathInfo> getReportsInPath(String user, String path) throws RemoteException, NoPrivilegeException, UnknownResource {
		return list(path, PathInfo.REPORT_EXTENSION);
	}

	public Vector<PathInfo> getDashboardsInPath(String user, String path) throws RemoteException, NoPrivilegeException, UnknownResource {
		return list(path, PathInfo.DASHBOARD_EXTENSION);
	}

	public Vector<PathInfo> getLCsInPath(String user, String path) throws RemoteException, NoPrivilegeException, UnknownResource {
		return list(path, PathInfo.LC_EXTENSION);
	}

	public int getLatestVersionNumber(String path, String user) throws RemoteException, NoPrivilegeException, UnknownResource {
		resolve(path);
		return VERSION;
	}

	/** The version of a report or dashboard; null if it has no such version. */
	public ReportVersionRecord getReportVersion(String user, String path, int version) throws RemoteException,
			NoPrivilegeException, UnknownResource {
		PathInfo item = describe(path);
		if (!item.isReport() && !item.isJDashboard()) {
			throw new UnknownResource("Not a report or dashboard: " + path);
		}
		return version == VERSION ? new ReportVersionRecord(version, createdTime(path), creator(path)) : null;
	}

	/** The version of a library component; null if it has no such version. */
	public LCVersionRecord getLCVersion(String user, String path, int version) throws RemoteException, NoPrivilegeException,
			UnknownResource {
		if (!describe(path).isLC()) {
			throw new UnknownResource("Not a library component: " + path);
		}
		return version == VERSION ? new LCVersionRecord(version, createdTime(path), creator(path)) : null;
	}

	/** Removes a folder with all it holds, or an item. */
	public void removeNode(String user, String path) throws RemoteException, NoPrivilegeException, UnknownResource {
		File file = resolve(path);
		if (file.equals(root)) {
			throw new NoPrivilegeException("The top folder cannot be removed");
		}
		if (!file.getParentFile().canWrite()) {
			throw new NoPrivilegeException("Cannot remove " + path);
		}
		try {
			if (file.isDirectory()) {
				FileUtils.deleteDirectory(file);
			} else {
				FileUtils.forceDelete(file);
			}
			File sidecar = sidecarOf(file);
			if (sidecar.exists()) {
				FileUtils.forceDelete(sidecar);
			}
		} catch (IOException e) {
			throw new RemoteException("Cannot remove " + path, e);
		}
		logger.info("Removed " + path);
	}

	/** The folders (extension null) or the items of one kind in a folder, by name. */
	private Vector<PathInfo> list(String path, String extension) throws RemoteException, NoPrivilegeException, UnknownResource {
		File folder = resolve(path);
		if (!folder.isDirectory()) {
			throw new UnknownResource("Not a folder: " + path);
		}
		File[] files = folder.listFiles();
		if (files == null || !folder.canRead()) {
			throw new NoPrivilegeException("Cannot read the folder " + path);
		}
		Arrays.sort(files);
		String prefix = normalize(path);
		prefix = prefix.equals("/") ? prefix : prefix + "/";
		Vector<PathInfo> result = new Vector<PathInfo>();
		for (File file : files) {
			boolean wanted = extension == null ? file.isDirectory()
					: file.isFile() && file.getName().toLowerCase().endsWith(extension);
			if (wanted) {
				result.add(new PathInfo(prefix + file.getName(), file, infoOf(file)));
			}
		}
		return result;
	}

	private PathInfo describe(String path) throws RemoteException, UnknownResource {
		File file = resolve(path);
		return new PathInfo(normalize(path), file, infoOf(file));
	}

	private Date createdTime(String path) throws RemoteException, UnknownResource {
		try {
			return new Date(Files.readAttributes(resolve(path).toPath(), BasicFileAttributes.class).creationTime().toMillis());
		} catch (IOException e) {
			throw new RemoteException("Cannot read " + path, e);
		}
	}

	private String creator(String path) throws RemoteException, UnknownResource {
		File file = resolve(path);
		String creator = infoOf(file).getProperty("creator");
		try {
			return creator != null ? creator : Files.getOwner(file.toPath()).getName();
		} catch (IOException e) {
			throw new RemoteException("Cannot read " + path, e);
		}
	}

	/** The file of a resource path; the path may not leave the root. */
	private File resolve(String path) throws UnknownResource {
		File file = root;
		for (String part : normalize(path).split("/")) {
			if (part.equals("..") || part.equals(".")) {
				throw new UnknownResource("Invalid path: " + path);
			}
			if (part.length() > 0) {
				file = new File(file, part);
			}
		}
		if (!file.exists()) {
			throw new UnknownResource("No such resource: " + path);
		}
		return file;
	}

	/** A path with one leading slash, no doubled or trailing slashes. */
	private static String normalize(String path) {
		String normalized = ("/" + (path == null ? "" : path.replace('\\', '/'))).replaceAll("/+", "/");
		return normalized.length() > 1 && normalized.endsWith("/") ? normalized.substring(0, normalized.length() - 1) : normalized;
	}

	private static File sidecarOf(File file) {
		return new File(file.getParentFile(), file.getName() + ".properties");
	}

	/** The sidecar settings of a folder or item; empty if it has none. */
	private static Properties infoOf(File file) throws RemoteException {
		Properties info = new Properties();
		File sidecar = sidecarOf(file);
		if (sidecar.isFile()) {
			try {
				InputStream in = new FileInputStream(sidecar);
				try {
					info.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new RemoteException("Cannot read " + sidecar, e);
			}
		}
		return info;
	}
}
