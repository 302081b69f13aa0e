/*
 * Declares the operations that a storage back end offers to loader jobs. They check that an
 * archive area exists, check and enable record-level retention and metadata fields, and run query
 * statements. Each operation takes the job directory and a map of connection attributes, and each
 * one may throw.
 */
package com.valmeto.fas.cli;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.List;

public abstract class FASCLI
{

	public static final String BEAN_NAME = "fasCLI";
	public abstract boolean isArchiveAreaAvailable(File jobDirPath, HashMap<String, String> storageAttributes)throws Exception;
	public abstract boolean isArchiveAreaRecordLevelRetentionEnabled(File jobDirPath, HashMap<String, String> storageAttributes)throws Exception;
	public abstract void enableRecordLevelRetention( Integer jobCode, Integer jobStepCode,File jobDirPath, HashMap<String,String> storageAttributes,String expirationDate)throws Exception;
	public abstract boolean doesMetadataFieldExists(File jobDirPath, HashMap<String,String> archiveAttributes)throws Exception;
	public abstract void enableMetadataFields(Integer jobCode, Integer jobStepCode,File jobDirPath,HashMap<String,String> archiveAttributes)throws Exception;
	public abstract List<String> execCommand(HashMap<String,String> archiveAttributes,boolean isDuringResourceSetup,List<String> command,RandomAccessFile outFile, String errorMessage)throws Exception;
}
