/*
 * Splits a set of files into groups whose sizes, in whole kilobytes, lie near a threshold, and
 * returns them as a map from group number to file paths. The constructor turns file lengths into
 * sizes. process then sweeps a range of target sums and calls dynamicPrograming for each one,
 * which repeatedly carves out subsets that hit the target exactly and marks their files as used
 * with -1 in the shared size array. Files still left over are packed in index order by
 * makeLastGroupAttempt, and both steps share count and finalList, so group keys stay unique.
 */
package com.valmeto.fas.loader.util;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GroupBCPs {
	private int[] store;
	private static final Log logger = LogFactory.getLog(GroupBCPs.class);
	private int nooffiles;
	private int maxGroupSize;

	private int states;

	public int filestotalcount;
	/**
	 * Size in KB per file, indexed like filenames from 1. Entry 0 is never filled and stays 0, and
	 * -1 marks a file already placed in a group.
	 */
	int[] size;

	File[] filenames;

	String output = "";

	/**
	 * Key for the next group: dynamicPrograming raises it before each search, and
	 * makeLastGroupAttempt skips keys already taken.
	 */
	int count = 0;

	boolean solforsize;

	int solforsizecount;

	int prevSum;

	HashMap<Integer, List<String>> finalList = new HashMap<Integer, List<String>>();

	List<String> solList = new ArrayList<String>();

	/**
	 * Index 0 of filenames is ignored, so nooffiles is the length minus one. Each size is
	 * length/1024 but at least 1, so a 300-byte file counts as 1 and a 5000-byte file as 4.
	 */
	public GroupBCPs(int maxSize, File[] filenames) {
		if (filenames != null) {
			size = new int[filenames.length];
			for (int i = 1; i < filenames.length; i++) {
				size[i] = Math.max(1, (int) (filenames[i].length() / 1024));
			}
			nooffiles = filenames.length - 1;
			this.maxGroupSize = maxSize;
			this.filenames = filenames;
		}
	}

	public HashMap<Integer, List<String>> process() {

		Calendar c1 = Calendar.getInstance();
		getInput();
		logger.debug("\nM = " + maxGroupSize);

		int maxGroupSize_bckp = maxGroupSize;
		// With a threshold of 1024, the sweep starts at target 1228 (1.2 × 1024, truncated) and
		// ends after target 922, since end is 921.
		int end = (int) (.9 * maxGroupSize_bckp);

		maxGroupSize = (int) (1.2 * maxGroupSize_bckp);
		while (maxGroupSize > end) {
			solforsize = false;
			dynamicPrograming(true);
			if (solforsize) {
				solforsizecount += 1;
			}
			maxGroupSize -= 1;
		}
		Calendar c2 = Calendar.getInstance();
		int filecount = 0;

		output = "";
		int remSize = 0;
		int fileindex = 0;
		for (int i : size) {
			if (i != -1 && i != 0) {
				output = filenames[fileindex].getName() + " " + output;
				remSize += i;
				filecount++;
			}
			fileindex++;
		}
		logger.debug("files remaining :: " + filecount + "\n" + output);
		
		if(filecount >0){
			logger.debug("avg of remaining files :: " + remSize / filecount);

		}
		// The final pass runs only when the remaining files average below the threshold.
		if (filecount > 0 && remSize / filecount < maxGroupSize_bckp) {

			makeLastGroupAttempt(maxGroupSize_bckp);

			logger.debug("Avg is " + remSize / filecount);
			logger.debug("fileCount is " + filecount);

			filecount = 0;
			remSize = 0;
			for (int i : size) {
				if (i != -1 && i != 0) {
					output = i + " " + output;
					remSize += i;
					filecount++;
				}
			}
		}

		Calendar c3 = Calendar.getInstance();

		filecount = 0;
		remSize = 0;
		output = "";
		int index = 1;
		for (int i : size) {
			if (i != -1 && i != 0) {
				output = filenames[index - 1] + " ";
				index++;
				remSize += i;
				filecount++;
			}
		}
		int totalnooffiles = 0;

		logger.debug("solution groups are...");
		Set<Integer> keySet = finalList.keySet();

		List<Integer> keySetSorted = new ArrayList<Integer>(keySet);
		Collections.sort(keySetSorted);
		File outputFile = new File("c:\\list.txt");
		if (outputFile.exists()) {
			outputFile.delete();
		}
		try {
			StringBuffer sBuff = new StringBuffer();
			for (Integer sol : keySetSorted) {
				sBuff.append(sol + " :: " + finalList.get(sol) + "\n");
				totalnooffiles += finalList.get(sol).size();
			}
			RandomAccessFile randFile = new RandomAccessFile(outputFile, "rw");
			randFile.writeBytes(sBuff.toString());
			randFile.close();
		} catch (Exception e) {
			logger.error("could not write group list to " + outputFile, e);
		}
		
		logger.debug("threashold " + maxGroupSize_bckp);
		logger.debug("Number of Files " + nooffiles);
		logger.debug("files remaining :: " + filecount + "\n" + output);
		logger.debug("subset sum time took = " + (c2.getTimeInMillis() - c1.getTimeInMillis()) + " milliseconds");
		logger.debug("my algorithm time = " + (c3.getTimeInMillis() - c2.getTimeInMillis()) + " milliseconds");
		logger.debug("no. of groups = " + finalList.size());
		logger.debug("total no of files included = " + totalnooffiles);
		
		// Success means every file landed in some group; if any file is left over, null is
		// returned instead of the partial map.
		if(nooffiles ==totalnooffiles){
			return finalList;
		}
		else{
			return null ;
		}
	}

	/**
	 * Packs greedily in index order. A file joins the open group while the running sum stays
	 * strictly below the threshold; otherwise the group is stored and the same file is retried in
	 * a new one (i--). For threshold 1024 and sizes 600, 500, 300 this gives {600} and {500, 300}.
	 * A file that alone reaches the threshold finds no open group, so it is skipped and stays
	 * ungrouped.
	 */
	private void makeLastGroupAttempt(int maxGroupSize_bckp) {
		logger.debug("groupfinal "+maxGroupSize_bckp);
		
		logger.debug("size.length "+size.length);
		
		int sum = 0;
		solList=null;
		output = "";
		for (int i = 1; i < size.length; i++) {
			if (size[i] != -1 && size[i] != 0) {
				logger.debug("sum is "+sum+" size[i] is "+size[i] + " (sum+size[i])= "+ (sum+size[i]));
				if (sum + size[i] < maxGroupSize_bckp) {
					if(solList == null){
						solList = new ArrayList<String>();
					}
					sum += size[i];
					solList.add(filenames[i].getAbsolutePath());
					size[i] = -1;
				} else {
					if (solList != null) {
						output += sum;
						while (finalList.containsKey(count)) {
							count += 1;
						}
						finalList.put(count, solList);
						solList = null;
						i--;
					}
					sum = 0;
				}
			}
		}
		if (solList != null) {
			while (finalList.containsKey(count)) {
				count += 1;
			}
			finalList.put(count, solList);
		}
	}

	private void dynamicPrograming(boolean continueRecursion) {
		if (!continueRecursion)
			return;
		else
			count += 1;

		solList = new ArrayList<String>();

		int filecount = 0;

		for (int i : size) {
			if (i != -1 && i != 0) {
				filecount++;
			}
		}

		states = 0;

		// subset-sum table: store[i] is the index of the last file used to reach sum i
		store = new int[maxGroupSize + 1];
		for (int i = 1; i <= maxGroupSize; i++) {
			store[i] = 0;
		}

		// -1 marks sum 0 as reachable. Any other nonzero entry is the file that first reached that
		// sum, and 0 means unreachable.
		store[0] = -1;
		for (int j = 1; j <= nooffiles; j++) {
			for (int i = 1; i <= maxGroupSize; i++) {
				states++;
				if (size[j] != -1) {
					if ((i >= size[j]) && (store[i - size[j]] != 0)) {
						// The entry at i - size[j] was set by a file no later than j, and
						// excluding j itself means it came from an earlier file. Backtracking
						// therefore visits strictly decreasing indexes and never repeats a file.
						// Because store[i] is never overwritten, the first file to reach a sum
						// wins.
						if (j != store[i - size[j]]) {
							if (store[i] == 0) {
								store[i] = j;
								states++;
							}
						}
					}
				}
			}
		}
		output = "";
		String index = "";
		int sum = 0;
		int filescount = 0;
		while (store[maxGroupSize] > 0) {
			// Walks back from the target by subtracting each file's size. With sizes 300, 500, 200
			// and target 1000, store[1000] is 3, store[800] is 2 and store[300] is 1, giving files
			// 3, 2 and 1.
			for (int i = maxGroupSize; i > 0; i -= size[store[i]]) {
				solList.add(filenames[store[i]].getAbsolutePath());
				sum += size[store[i]];
				filescount++;
				filestotalcount++;
				index = index + ":" + store[i];
			}
			logger.debug(filescount + " files for " + maxGroupSize + " [" + solList + "]");
			String[] arr = index.split(":");
			for (int arrc = 1; arrc < arr.length; arrc++) {
				size[Integer.parseInt(arr[arrc])] = -1;
			}
			output += maxGroupSize;
			finalList.put(count, solList);
			output = "";

			solforsize = true;
			dynamicPrograming(true);
			return;
		}
		dynamicPrograming(false);
	}

	public void getInput() {
	}

	/**
	 * Creates 2000 test files of 1 to 100 two-byte chars each, so every file counts as 1 KB, then
	 * groups them with a threshold of 1024.
	 */
	public static void main(String v[]) throws Exception {

		int no_of_files = 2000;

		Integer ascii = 65;
		int x = (int) (Math.random() * 100);
		Random rand = new Random(x);
		ascii = rand.nextInt(128);

		logger.debug((char) ascii.intValue());

		File[] filenames = new File[no_of_files + 1];

		for (int i = 1; i <= no_of_files; i++) {
			File f = new File("C:\\02DOCUMENTS\\files\\file" + i + ".txt");
			f.createNewFile();
			RandomAccessFile raf = new RandomAccessFile(f, "rw");
			int randomSize = 0;
			randomSize = 1 + (int) (Math.random() * 100);
			Random randData = new Random(randomSize);
			for (int index = 0; index < randomSize; index++) {
				raf.writeChar(randData.nextInt());
			}
			raf.close();
			logger.debug("writing file " + f.getAbsolutePath() + " file size " + f.length());

			filenames[i] = f;
		}

		GroupBCPs gbcps = new GroupBCPs(1024, filenames);
		gbcps.process();
	}
}
