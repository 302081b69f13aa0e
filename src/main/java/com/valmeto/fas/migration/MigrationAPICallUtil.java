/*
 * Asks the local server to generate the migration script for a given location. It URL-encodes the
 * first argument as LOCATION and sends one GET request to the port read from conf.properties. It
 * reports success when the reply code is 200.
 */
package com.valmeto.fas.migration;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

public class MigrationAPICallUtil {

    public static void main(String[] args) throws Exception {
		// A missing first argument throws here, before the try, so none of the messages below are
		// printed.
		String location = args[0];
		URL serverAddress = null;
		HttpURLConnection httpConn = null;
		String line = null;
		BufferedReader serverOutput= null;
		StringBuilder outputString = null;
    	try{
    		Properties p=new Properties();
    		FileInputStream fin = null;
    		fin = new FileInputStream("conf.properties");
    		p.load(fin);
    		String port = p.getProperty("informia.applicationPort");
    		
    		serverAddress = new URL("http://localhost:" + port + "/jsp/runOldFASToNewFASMigrationUtil.jsp?LOCATION=" + URLEncoder.encode(location, "UTF-8"));
    		httpConn = (HttpURLConnection) serverAddress.openConnection();
    	    httpConn.setRequestMethod("GET");
    	    httpConn.connect();
    	    int responseCode=httpConn.getResponseCode();
    	    // The success message depends only on the response code; the body read afterwards is
    	    // collected but never printed.
    	    if(200==responseCode){
    	    	System.out.println("The script file FASMigration.script was generated successfully in the optional directory");
    	    }
    	    serverOutput = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
    		outputString = new StringBuilder();
    		while ((line = serverOutput.readLine()) != null) {    		
    			
    			if (!(line.trim().isEmpty())) {
    				outputString.append(line + "\n");
    			}
    		}
    	}catch (ConnectException ce) {
			System.out.println("The Informatica Data Archive Server is down. Restart the service.");
			throw ce;
		} catch (Exception e) {
			System.out.println(e.getMessage());
			throw new RuntimeException(outputString + "" + e);
		} finally {
			if (httpConn != null) {
				httpConn.disconnect();
			}
			if (null != serverOutput) {
				serverOutput.close();
			}
		}
    	
    }

  
}
