/*
 * Static file helpers that copy one file into a directory, delete a tree, zip a folder's contents
 * while deleting each item once it is written, extract a zip into a folder, and create a tmp
 * subfolder. zipAndDelete walks the tree depth-first and writes to a ZipOutputStream that the
 * caller opens and must close afterwards. main writes the archive inside the folder being zipped,
 * which works because .zip files are skipped.
 */
package com.valmeto.fas.util;

import com.valmeto.fas.constants.FASConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileUtil implements FASConstants {
	
	/**
	 * Set once when the class loads, and true when the os.name property contains "Windows".
	 */
	private static boolean isWindows = false;
	
	static{
		String osName = System.getProperty("os.name");
		if(osName.indexOf("Windows") != -1)
			isWindows = true;
	}
	
	public static void copy(String from, String to) throws Exception{ 
		File fromF = new File(from);
		if(!fromF.exists()){
			throw new Exception("The "+from+" file does not exist.");
		}
		File toF = new File(to);
		if(!toF.exists()){
			throw new Exception("The "+to+" directory does not exist.");
		}
		if(!toF.isDirectory()){
			throw new Exception("The "+to+" location is not a directory.");
		}
		// The copy keeps the source's name, so copy("/a/b.txt", "/out") writes /out/b.txt and
		// replaces any file already there.
		File target = new File(toF, fromF.getName());
		try{
			Files.copy(fromF.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}catch(IOException ex){
			throw new Exception("CopyException " + ex.getMessage(), ex);
		}
	}
	
	/**
	 * Children go first because a directory can only be removed once it is empty. Delete results
	 * are ignored, so failures pass silently and a missing path does nothing.
	 */
	public static void deleteFileAndDir(File in){
		if(in.isDirectory() && in.exists()){
			File[] tableTempFiles = in.listFiles();
			 for(File tempFile : tableTempFiles){
				 if(tempFile.isFile()){
					 tempFile.delete();
				 }else{
					 deleteFileAndDir(tempFile);
				 }
			 }
		}
		in.delete();
	}
	
	
	public static void zipAndDelete(File folder, ZipOutputStream zipStream, String relativePath) throws Exception{

		if(folder.exists() && folder.isDirectory()){
						
			File[] filesList = folder.listFiles();
			for(File eachFileOrFolder : filesList){
				
				// Skips archives, so a zip being written inside this folder is neither added to
				// itself nor deleted.
				if(eachFileOrFolder.getAbsolutePath().endsWith(".zip"))
					continue;
				
				if(eachFileOrFolder.isFile() && eachFileOrFolder.exists()){
										
					FileInputStream fin = new FileInputStream(eachFileOrFolder);
					
					// An empty relativePath marks the top level, where entries use the bare file
					// name.
					if(relativePath!=null && relativePath.isEmpty()){
						ZipEntry zentry = new ZipEntry(eachFileOrFolder.getName());						
		            	zipStream.putNextEntry(zentry);
					}else if(relativePath!=null && !relativePath.isEmpty()){
						ZipEntry zentry = new ZipEntry(relativePath + '/' + eachFileOrFolder.getName());						
		            	zipStream.putNextEntry(zentry);
					}
	            				            
	            byte[] buffer = new byte[1024];
	            int bytesRead;
	            while ((bytesRead = fin.read(buffer)) > 0) {
	            	zipStream.write(buffer, 0, bytesRead);
	            }
	            fin.close();
	            // The file is deleted only after its bytes are in the stream. The next
	            // putNextEntry closes this entry.
	            eachFileOrFolder.delete();
	        
				}else{
					// For folder ABC holding x.txt and sub/y.txt with relativePath "", the entries
					// become x.txt, sub/ and sub/y.txt. The trailing slash below marks a directory
					// entry.
					String dirPath = (relativePath == null || relativePath.isEmpty()) ? eachFileOrFolder.getName() : relativePath + '/' + eachFileOrFolder.getName();
					ZipEntry zentry = new ZipEntry(dirPath + '/');						
	            	zipStream.putNextEntry(zentry);
					
					zipAndDelete(eachFileOrFolder,zipStream,dirPath);//recursion
					// This succeeds only if the recursion emptied the directory, so a skipped .zip
					// inside leaves the directory in place.
					eachFileOrFolder.delete();
					
				}
				
			}
		}
		
	}
	
	
	public static void unzip(File zipFile,String outputFolder) throws Exception{
		byte[] buffer = new byte[1024];
		try{
			File folder = new File(outputFolder);
			if(!folder.exists()){
				folder.mkdir();
			}
			ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
			ZipEntry ze = zis.getNextEntry();
			while(ze!=null){
		       String fileName = ze.getName();
		       File newFile = new File(outputFolder + File.separator + fileName);
		       // reject entries that would be written outside the output folder
		       if(!newFile.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)){
		    	   // A name such as ../x.txt canonicalizes to a path above the folder and fails
		    	   // here. The appended separator also stops a sibling such as out2 from matching
		    	   // out.
		    	   throw new IOException("Zip entry is outside of the target folder: " + fileName);
		       }
		       if(ze.isDirectory()){
		    	   newFile.mkdirs();
		    	   ze = zis.getNextEntry();
		    	   continue;
		       }
		       // Entries can arrive without their directory entries, so parent folders are created
		       // before each file.
		       new File(newFile.getParent()).mkdirs();
		       FileOutputStream fos = new FileOutputStream(newFile);             
		       int len;
		       while ((len = zis.read(buffer)) > 0) {
		    	   fos.write(buffer, 0, len);
		       }
		       fos.close();   
		       ze = zis.getNextEntry();
		    }
		    zis.closeEntry();
		    zis.close();
		}catch(IOException ex){
			// Every IOException, including the outside-folder rejection, ends up as this generic
			// message, which names only the zip file.
			throw new Exception("Failed to unzip the "+zipFile.getName()+" file.");
		}		
	}
	
	public static void main(String[] args){
		String loc = "C:\\Users\\exampleuser\\Desktop\\ABC";
		 
		try {
			File file = new File(loc);
			// The archive goes inside the folder itself and is named after it, for example
			// ABC/ABC.zip.
			FileOutputStream fout=new FileOutputStream(file.getAbsolutePath()+File.separatorChar+file.getName()+".zip");
			ZipOutputStream zipStream=new ZipOutputStream(fout);  
									
			zipAndDelete(new File(loc),zipStream, "");
			
			zipStream.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e);
		}
		
		
	}
	
	/**
	 * Returns the absolute path of a tmp subfolder, so "/data" gives "/data/tmp". Both levels are
	 * created when missing, and an argument that names an existing file throws.
	 */
	public static String getTempDirectory(String directory){
		File dir = new File(directory);
		if(!dir.exists()){
			dir.mkdirs();
		}
		if(dir.isFile()){
			throw new RuntimeException("The temp directory points to a file located in the " + directory + " directory.");
		}
			
		File file;
		file = new File(directory, "tmp");
		if(!(file.exists())){
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}
	
}
