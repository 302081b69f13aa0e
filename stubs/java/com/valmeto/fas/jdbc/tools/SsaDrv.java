// Stand-in for the Sand archive store's data file tool ssadrv (run by stubs/bin/ssadrv):
//   ssadrv -split <data file> <registration file> <archivable file> <updatable file>
//   ssadrv -imp <data file> <storage command...>      (copies the data file into the external storage; its output
//                                                     names the copy: ItemID: '<file>', which REGSCT registers)
//   ssadrv -check <storage type> <connection> [<storage command...>]
// The external storages are folders under <store folder>/external/<storage>. Errors are lines starting with "ERROR:"
// and a non-zero exit value.
package com.valmeto.fas.jdbc.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.valmeto.fas.jdbc.Driver;
import com.valmeto.fas.jdbc.SandStore;

public class SsaDrv {

	public static void main(String[] args) {
		try {
			if (args.length >= 5 && args[0].equals("-split")) {
				split(new File(args[1]), new File(args[2]), new File(args[3]), new File(args[4]));
			} else if (args.length >= 2 && args[0].equals("-imp")) {
				File file = new File(args[1]);
				File storage = storage(Arrays.asList(args).subList(2, args.length));
				File item = new File(storage, file.getName());
				Files.copy(file.toPath(), item.toPath(), StandardCopyOption.REPLACE_EXISTING);
				System.out.println("Imported " + file.getName() + " into the storage " + storage.getName() + " successfully.");
				System.out.println("ItemID: '" + item.getPath() + "'");
			} else if (args.length >= 3 && args[0].equals("-check")) {
				File storage = storage(Arrays.asList(args).subList(3, args.length));
				if (!storage.canWrite()) {
					throw new IllegalStateException("The " + args[1] + " storage " + storage + " is not writable");
				}
				System.out.println("The " + args[1] + " storage of " + args[2] + " is accessible.");
			} else {
				throw new IllegalArgumentException("Usage: ssadrv -split <data file> <registration file> <archivable file>"
						+ " <updatable file> | -imp <data file> <storage command> | -check <storage type> <connection>"
						+ " [<storage command>]");
			}
			Driver.exit(0);
		} catch (Exception e) {
			SsaSql.fail(e);
		}
	}

	/** Splits a data file into its archivable columns and its updatable ones, as the table's registration says. */
	static void split(File sctFile, File regFile, File archivable, File updatable) throws Exception {
		Set<String> updatableColumns = new HashSet<String>();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(regFile), "UTF-8"));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.startsWith("UPDATABLE\t")) {
					updatableColumns.add(line.substring(10).trim().toUpperCase());
				}
			}
		} finally {
			in.close();
		}
		SandStore.Sct sct = SandStore.Sct.read(sctFile);
		SandStore.Sct a = part(sct);
		SandStore.Sct u = part(sct);
		List<Integer> aIndexes = new ArrayList<Integer>();
		List<Integer> uIndexes = new ArrayList<Integer>();
		for (int i = 0; i < sct.columns.size(); i++) {
			boolean update = updatableColumns.contains(sct.columns.get(i).toUpperCase());
			(update ? u : a).columns.add(sct.columns.get(i));
			(update ? uIndexes : aIndexes).add(i);
		}
		for (String[] row : sct.rows) {
			a.rows.add(pick(row, aIndexes));
			u.rows.add(pick(row, uIndexes));
		}
		a.write(archivable);
		u.write(updatable);
		System.out.println("Data file " + sctFile.getName() + " has beed successfully splitted: " + sct.rows.size()
				+ " rows into " + archivable.getName()
				+ " (" + a.columns.size() + " columns) and " + updatable.getName() + " (" + u.columns.size() + " columns).");
	}

	private static SandStore.Sct part(SandStore.Sct sct) {
		SandStore.Sct part = new SandStore.Sct();
		part.schema = sct.schema;
		part.table = sct.table;
		return part;
	}

	private static String[] pick(String[] row, List<Integer> indexes) {
		String[] values = new String[indexes.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = row[indexes.get(i)];
		}
		return values;
	}

	/** The folder of the external storage a storage command names (its last word). */
	private static File storage(List<String> command) {
		String name = command.isEmpty() ? "default" : command.get(command.size() - 1).replaceAll("[^A-Za-z0-9_.-]", "_");
		File storage = new File(new File(Driver.getStoreDir(), "external"), name);
		storage.mkdirs();
		return storage;
	}
}
