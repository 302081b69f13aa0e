/*
 * Groups files by size with first fit in the given order: each file joins the first open group
 * whose total stays within lMax, or starts a new group. A group is closed once its total passes
 * lCuttoff. process returns the file lists, closed groups first, then open ones.
 */
package com.valmeto.fas.loader.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BcpFileGrouper {

	private static final Log logger = LogFactory.getLog(BcpFileGrouper.class);

	File[] files = null;
	long maxSizeinbytes = 0;
	long lMax,lMin,lCuttoff;	
	
	public BcpFileGrouper(long maxSizeinbytes,File[] files) {
		this.files = files;
		this.maxSizeinbytes = maxSizeinbytes;
		// For maxSizeinbytes 100000, lMin is 90000, lMax is 120000 and lCuttoff is 110000.
		lMin = Math.round(0.9*maxSizeinbytes);
		lMax = Math.round(1.2*maxSizeinbytes);
		lCuttoff = lMax - 10000L;
		logger.debug("BcpFileGrouper range is between" + lMax + " and " + lMin);
	}
	
	
	public ArrayList<ArrayList<File>> process() {
		ArrayList<ArrayList<File>> groups = new ArrayList<ArrayList<File>>();
		ArrayList<FileGroup> groupsTemp = firstFitGrouping(files);
		for (FileGroup fg : groupsTemp) {
			groups.add(fg.files);
		}
		return groups;
	}
	
	//first fit, in the given file order; a group is closed once its size passes the cutoff
	private ArrayList<FileGroup> firstFitGrouping(File[] files){
		ArrayList<FileGroup> filledGroups = new ArrayList<FileGroup>();
		ArrayList<FileGroup> unFilledGroups = new ArrayList<FileGroup>();
			
		for(File f : files){
			boolean added = false;
			for(FileGroup fg : unFilledGroups) {
				// A file longer than lMax fits no group, so it ends up alone in a new one.
				if ((fg.size + f.length()) <= lMax) {
					fg.files.add(f);
					fg.size = fg.size +  f.length();
					if (fg.size > lCuttoff) {
						// The break below leaves the loop right after this removal, before the
						// iterator is used again.
						unFilledGroups.remove(fg);
						filledGroups.add(fg);
					}
					added = true;
					break;
				}	
			}
			if (!added) {
				FileGroup fg = new FileGroup();
				fg.files.add(f);
				fg.size = f.length();
				unFilledGroups.add(fg);
			}
		}	
		// Groups still open at the end are kept, however small.
		filledGroups.addAll(unFilledGroups);
		return filledGroups;
	}
	
	class FileGroup {
		public ArrayList<File> files;
		public long size;
		
		public FileGroup() {
			files = new ArrayList<File>();
		}

		/**
		 * Rereads each file's length, so it can differ from size if files changed after grouping.
		 */
		public long computeSize() {
			long s = 0;
			for(File f : files) {
				s = s + f.length();
			}
			return s;
		}
		
		/**
		 * Two groups are equal when they have the same number of files and every file here is in
		 * the other, in any order.
		 */
		public boolean equals(Object obj) {
			boolean ret = true;
			if (obj instanceof FileGroup) {
				List<File> otherFiles = ((FileGroup)obj).files;
				if (files.size() != otherFiles.size()) return false;
				for(File f : files) {
					if (!otherFiles.contains(f)) return false;
				}
			} else {
				ret = false;
			}
			return ret;
		}
	}

	
}
