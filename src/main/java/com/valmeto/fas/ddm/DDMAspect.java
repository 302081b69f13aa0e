/*
 * Appends an encrypted SQL comment to the query text returned by methods marked with
 * DDMAnnotation; the comment holds the caller's full name and role names. The around advice
 * applies only when the method's last parameter is a Map<String,Integer>, bound as ids. The method
 * runs first. The result is rewritten only if the informia.enableDDMSecurity property is Y and ids
 * holds a userId; the user and roles are then loaded through the injected UserDAO, which must be
 * set before advised calls run. The before and after advice only write debug lines, and main
 * exercises the encryption round trip from the command line.
 */
package com.valmeto.fas.ddm;

import com.applimation.dao.UserDAO;
import com.applimation.domain.impl.UserBean;
import com.applimation.domain.impl.UserRoleBean;
import com.applimation.server.util.StringEncryptor;
import com.valmeto.fas.constants.FASConstants;
import com.valmeto.fas.domain.TableBean;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class DDMAspect implements FASConstants{
	
	/**
	 * Read once when the class loads, so changing the system property afterwards has no effect on
	 * advice.
	 */
	private static String enableDDMSecurity = null;
	private UserDAO userDAO;
	private static final String USER_ID = "userId";
	private static final String DELIMETER = "###";
	private static final String COMMA = ",";
	private static final String COMMENTS = "--";
	private static final String NEWLINE = "\n";
	
	static {
		if (System.getProperty("informia.enableDDMSecurity") != null){
			enableDDMSecurity = System.getProperty("informia.enableDDMSecurity").trim(); 
		}
	}
	
	

	private static final Log logger = LogFactory.getLog(DDMAspect.class);

	
	public UserDAO getUserDAO() {
		return userDAO;
	}


	public void setUserDAO(UserDAO userDAO) {
		this.userDAO = userDAO;
	}


	/**
	 * Matches any method whose last parameter is a Map<String,Integer> and binds that argument as
	 * ids for logAround.
	 */
	@Pointcut("execution(* *(..,java.util.Map<String,Integer>)) && args(..,ids)")  
	public void audited(Map<String,Integer> ids) {}  
	
	@Before("@annotation(com.valmeto.fas.ddm.DDMAnnotation)")
		public void logBefore(JoinPoint joinPoint) {
			logger.debug( "Entering into DDM annoatated class!");
			
			logger.debug( "******");
		}
	

	@Around("@annotation(com.valmeto.fas.ddm.DDMAnnotation) && audited(ids)")  
	public Object logAround(ProceedingJoinPoint joinPoint,Map<String, Integer> ids) throws Throwable {
		
		logger.debug("entering into aspect method ");
		
		// continue on the intercepted method
		Object returnObject = joinPoint.proceed();

		// Exceptions from the advised method itself propagate because proceed runs outside this
		// try; any failure while building the comment returns the unmodified result instead.
		try {
			
			// Only the trimmed value Y, in either case, enables rewriting; a value such as "yes"
			// leaves results untouched.
			if( (enableDDMSecurity == null) || (!("Y".equalsIgnoreCase(enableDDMSecurity))) ){
				return returnObject;
			}
			
			if (ids == null) {
				return returnObject;
			}

			Integer userId = null;
			// the user id must be present in the map
			if (!ids.containsKey(USER_ID)) {
				logger.warn("Map Ids doesn't contain userId as a key");
				return returnObject;
			}
			userId = ids.get(USER_ID);
			List<UserRoleBean> userRoles = userDAO.getUserRoles(userId);

			UserBean userBean = userDAO.getUser(userId);
			// The context text is the trimmed full name followed by a comma and each role name,
			// for example "Full Name,ADMIN,VIEWER".
			StringBuffer userContextInfo = new StringBuffer(userBean
					.getFullName().trim());

			
			
			int i = 0;
			for (UserRoleBean userRoleBean : userRoles) {
				userContextInfo = userContextInfo.append(COMMA+ userRoleBean.getRoleName());
			}

			// full name and roles are appended to the query as an encrypted SQL comment
			String encryptedUserInfo = COMMENTS + StringEncryptor.encrypt(
					userContextInfo.toString());
			
			
			// Encryptor output can contain newlines, and a line break would end the -- comment, so
			// each is replaced with @; main shows the reverse substitution before decrypting.
			encryptedUserInfo = encryptedUserInfo.replaceAll(NEWLINE, "@");
		
			String query;
			
			// For a map result, each query value gets the suffix in place under its TableBean key,
			// and the same map object is returned.
			if(returnObject instanceof java.util.Map){ 
				Map<TableBean, String> queryTableBeanMap = (java.util.Map) returnObject;
				for(Map.Entry<TableBean,String> entry : queryTableBeanMap.entrySet()){
					
					query = entry.getValue();
					query = query + encryptedUserInfo;
					queryTableBeanMap.put(entry.getKey(), query);
					logger.info("In aspect key is " + entry.getKey() + "---->" + query);
				}
				
				return queryTableBeanMap;
			}else {

				// A non-map result is turned into text with toString and suffixed; a StringBuffer
				// comes back as a new StringBuffer, and every other type comes back as a String.
				query = returnObject.toString();
				query = query +encryptedUserInfo;
				logger.info(" query returned from Aspect ---->  " + query);
				if (returnObject.getClass() != StringBuffer.class) {
					return query;
				}
				return new StringBuffer(query);

			}


		} catch (Exception e) {
			logger.error("Error in DDMAspect Class " + e.getMessage());
			e.printStackTrace();
			return returnObject;
		}

	}

	// declared after logAround: AspectJ orders advice of one aspect by declaration, and Before, After, Around in that order is circular
	@After("@annotation(com.valmeto.fas.ddm.DDMAnnotation)")
	  public void logAfter(JoinPoint joinPoint) {
		logger.debug( "Exiting from DDM annotated class!");
		logger.debug( "******");
	  }

	/**
	 * Encrypts args[0], swaps newlines for @ as logAround does, then restores them and decrypts to
	 * show the text survives; it prints nothing without an argument.
	 */
	public static void main(String[] args){
		try {
			if ((args != null) && (args.length > 0)) {
				String s = StringEncryptor.encrypt(args[0]);
				System.out.println("Encrypted password : " + s);

				s = s.replaceAll("\n", "@");
				System.out.println("after change");
				System.out.println(s);
				s = s.replaceAll("@", "\n");

				System.out.println(" original --> " + StringEncryptor.decrypt(s));
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
