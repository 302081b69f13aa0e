/*
 * Copies up to six command-line arguments into a parameter array and reads the server port from
 * conf.properties in the working directory. It sends the arguments as query parameters of a single
 * GET request to the local server and prints the non-blank lines of the response.
 */
package com.valmeto.fas.migration;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * Command-line client that starts a legacy FAS to new FAS migration by
 * calling the server's migration JSP on localhost.
 */
public class MigrationAPICall {

    static final String LEGACYFAS_REP_ID = "LEGACYFAS_REP_ID";
    static final String NEWFAS_REP_ID = "NEWFAS_REP_ID";
    static final String CHANGEDEF = "CHANGEDEF";
    static final String DELETETARGET = "DELETETARGET";
    static final String REPORTREQUIRED = "REPORTREQUIRED";
    static final String TABLENAME = "TABLENAME";
    
    public static void main(String[] args) throws Exception {
    	
    	// Only indexes 0 to 5 are filled, and missing arguments stay null. The order is legacy ID,
    	// new ID, CHANGEDEF, DELETETARGET, REPORTREQUIRED and THREADCOUNT.
    	String[] params=new String[7];
    	for(int i=0;i<6;i++){
    		if(i<=args.length-1)
    		params[i]=args[i];
    		else
    		params[i]=null;
    	}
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
    		// Only the two repository values have their spaces replaced by %20; the flag and
    		// thread values are sent unchanged. A missing first or second argument throws here.
    		String rain = params[0].replaceAll(" ", "%20");
    		String sand = params[1].replaceAll(" ", "%20");
    		serverAddress = new URL("http://localhost:" + port + "/jsp/runOldFASToNewFASMigration.jsp?LEGACYFAS_REP_ID=" + rain + "&NEWFAS_REP_ID=" + sand + "&CHANGEDEF=" + params[2] + "&DELETETARGET=" + params[3] + "&" + "REPORTREQUIRED=" + params[4]+"&"+"THREADCOUNT="+params[5]);
    		httpConn = (HttpURLConnection) serverAddress.openConnection();
    	    httpConn.setRequestMethod("GET");
    	    httpConn.connect();
    	    // For error codes, getInputStream then throws, and the failure reaches the general
    	    // catch below.
    	    httpConn.getResponseCode();
    	    serverOutput = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
    		outputString = new StringBuilder();
    		while ((line = serverOutput.readLine()) != null) {    		
    			
    			if (!(line.trim().isEmpty())) {
    				outputString.append(line + "\n");
    			}
    		}
    		System.out.println(outputString);
    	}catch (ConnectException ce) {
			System.out.println("The Informatica Data Archive Server is down. Restart the service.");
			throw ce;
		} catch (Exception e) {
			System.out.println(e.getMessage());
			// The text read so far, or null if reading had not started, is placed before the
			// exception text.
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
