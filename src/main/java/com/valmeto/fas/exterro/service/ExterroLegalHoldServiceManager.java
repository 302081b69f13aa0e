/*
 * Handles each legal hold service request by scanning the request's parameter list for the names
 * it needs, validating what it found, calling the engine and returning the result as XML. Every
 * request method follows the same path: it gathers the values, checks them, wraps the engine's
 * result together with the original request in a response object, and passes that to
 * tranformToXML, which hands it to the binding service. A failed check throws
 * MissingParameterException or IllegalDataFormatException before the engine is reached. The engine
 * and the binding service are supplied only through the setters, so both must be set before any
 * request method runs.
 */
package com.valmeto.fas.exterro.service;

import com.applimation.domain.impl.UserBean;
import com.valmeto.fas.exterro.bean.ErrorResponseObject;
import com.valmeto.fas.exterro.bean.LegalHold;
import com.valmeto.fas.exterro.bean.LegalHoldResponseObject;
import com.valmeto.fas.exterro.bean.NCDSResponseObject;
import com.valmeto.fas.exterro.bean.RequestObject;
import com.valmeto.fas.exterro.bean.RequestObjectParam;
import com.valmeto.fas.exterro.engine.ExterroLegalHoldEngine;
import com.valmeto.fas.exterro.enums.ErrorCode;
import com.valmeto.fas.exterro.enums.RequestParamEnum;
import com.valmeto.fas.exterro.exception.IllegalDataFormatException;
import com.valmeto.fas.exterro.exception.MissingParameterException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.CollectionUtils;

/**
 * This class contains implementation for all service request
 *
 */
public class ExterroLegalHoldServiceManager {

	/**
	 * One logger shared by all instances; it records each method entry and the parameter values a
	 * request carried.
	 */
	private static Log logger = LogFactory.getLog(ExterroLegalHoldServiceManager.class);
	/**
	 * Assigned only by setExterroLegalHoldEngine, and every request method and getUsers call it,
	 * so it must be set first.
	 */
	private ExterroLegalHoldEngine exterroLegalHoldEngine;
	/**
	 * Used only in tranformToXML, so every request method depends on it for its reply.
	 */
	private BindingService xmlBindingService;

	/**
	 * This method get called for getNCDSDetails service
	 * 
	 * @param requestObject
	 * @param userName
	 * @return String
	 */
	public final String getNCDSDetails(RequestObject requestObject, String userName) {
		logger.info("Request came to getNCDSDetails method");
		List<String> paramValues = null;
		// Parameters with other names are ignored, and an empty value list is skipped, so
		// paramValues may still be null when it is logged and passed to the engine; if the name
		// repeats, the last non-empty list wins.
		for (RequestObjectParam requestParam : requestObject.getRequestParam()) {
			List<String> values = requestParam.getValues();
			if (requestParam.getName().equals(RequestParamEnum.PARAM_VALUE.getParamName()) && !CollectionUtils.isEmpty(values)) {
				paramValues = values;
			}
		}

		logger.debug("Request parameter contains  paramValues " + paramValues);
		// The engine's result and the original request go into the reply together, so the XML
		// returns what was asked next to what was found.
		NCDSResponseObject ncdsResponseObject = new NCDSResponseObject(requestObject, exterroLegalHoldEngine.getNCDSDetails(userName, paramValues));
		String ncdsResponse = tranformToXML(ncdsResponseObject, NCDSResponseObject.class);
		return ncdsResponse;
	}

	/**
	 * This method get called for createLegalHold service
	 * 
	 * @param requestObject
	 * @return String
	 */
	public final String createLegalHold(RequestObject requestObject) {
		logger.info("Request came to createLegalHold method");
		String legalHoldDesc = null;
		String legalHoldName = null;
		// Only the first value of a name or description parameter is kept; if the same name
		// appears twice, the later non-empty one replaces the earlier.
		for (RequestObjectParam requestParam : requestObject.getRequestParam()) {
			List<String> values = requestParam.getValues();
			if (requestParam.getName().equals(RequestParamEnum.LH_NAME.getParamName())) {
				if (!CollectionUtils.isEmpty(values)) {
					legalHoldName = values.get(0);
				}
			} else if (requestParam.getName().equals(RequestParamEnum.LH_DESC.getParamName())) {
				if (!CollectionUtils.isEmpty(values)) {
					legalHoldDesc = values.get(0);
				}
			}
		}
		// Runs before the description default, so a missing or badly formed name throws before the
		// engine is reached.
		validateLegalHoldName(legalHoldName);
		// A missing description takes the name, e.g. a name "CASE_1" with no description is sent
		// as "CASE_1" for both.
		if (legalHoldDesc == null) {
			legalHoldDesc = legalHoldName;
		}
		logger.debug("Request parameter contains legalhold Name " + legalHoldName + " and legalhold description "
				+ legalHoldDesc);
		String status = exterroLegalHoldEngine.createLegalHold(legalHoldName, legalHoldDesc);
		logger.debug("status of legal hold name " + legalHoldName + " is " + status);
		// The reply carries the engine's status string and an empty list, because this path gets
		// no detail records back from the engine.
		LegalHold legalhold = new LegalHold(legalHoldName, status, new ArrayList<>());
		LegalHoldResponseObject legalHoldResponse = new LegalHoldResponseObject(requestObject, legalhold);
		String legalHoldRes = tranformToXML(legalHoldResponse, LegalHoldResponseObject.class);
		return legalHoldRes;
	}

	/**
	 * This method get called for applyLegalHold service
	 * 
	 * @param requestObject
	 * @param userName
	 * @return String
	 */
	public final String applyLegalHold(RequestObject requestObject, String userName) {
		logger.info("Request came to applyLegalHold method");
		List<String> paramValues = null;
		String toDate = null;
		String fromDate = null;
		String comment = null;
		String legalHoldDesc = null;
		String legalHoldName = null;
		// Reads six parameter names the same way; each keeps the first value of its last non-empty
		// list, except the parameter values, which keep the whole list.
		for (RequestObjectParam requestParam : requestObject.getRequestParam()) {
			List<String> values = requestParam.getValues();
			if (requestParam.getName().equals(RequestParamEnum.LH_NAME.getParamName())) {
				if (!CollectionUtils.isEmpty(values)) {
					legalHoldName = values.get(0);
				}
			} else if (requestParam.getName().equals(RequestParamEnum.COMMENT.getParamName())) {
				if (!CollectionUtils.isEmpty(values)) {
					comment = values.get(0);
				}
			} else if (requestParam.getName().equals(RequestParamEnum.PARAM_VALUE.getParamName())) {
				if (!CollectionUtils.isEmpty(values)) {
					paramValues = values;
				}
			} else if (requestParam.getName().equals(RequestParamEnum.LH_DESC.getParamName())) {
				if (!CollectionUtils.isEmpty(values)) {
					legalHoldDesc = values.get(0);
				}
			} else if (requestParam.getName().equals(RequestParamEnum.FROM_DATE.getParamName())) {
				if (!CollectionUtils.isEmpty(values)) {
					fromDate = values.get(0);
				}
			} else if (requestParam.getName().equals(RequestParamEnum.TO_DATE.getParamName())) {
				if (!CollectionUtils.isEmpty(values)) {
					toDate = values.get(0);
				}
			}
		}
		// A default comment is filled in when none was sent, so the engine always receives a
		// non-null comment.
		if (comment == null) {
			comment = "Applied by  Exterro Integration";
		}
		// The checks run in a fixed order, so a request with several problems reports the name
		// error first, then a date error, then missing values.
		validateLegalHoldName(legalHoldName);
		validateFromAndToDate(fromDate, toDate);
		// Missing or empty parameter values are rejected here, after the name and dates pass, with
		// GUID_MISSING.
		if (CollectionUtils.isEmpty(paramValues)) {
			throw new MissingParameterException(ErrorCode.GUID_MISSING);
		}
		// The description defaults to the legal hold name, as in createLegalHold.
		if (legalHoldDesc == null) {
			legalHoldDesc = legalHoldName;
		}
		logger.debug("Request parameter contains legalhold Name " + legalHoldName + " , legalhold description "
				+ legalHoldDesc + " , comment " + comment + " , username " + userName + " and paramValues "
				+ paramValues.toString());
		// The HashSet drops duplicate values and keeps no order, e.g. ["a", "b", "a"] reaches the
		// engine as the two values {a, b}.
		LegalHold legalHold = exterroLegalHoldEngine.applyLegalHold(userName, legalHoldName, legalHoldDesc, comment,
				new HashSet<String>(paramValues), fromDate, toDate);
		LegalHoldResponseObject legalHoldResponseObject = new LegalHoldResponseObject(requestObject, legalHold);
		String legalHoldRes = tranformToXML(legalHoldResponseObject, LegalHoldResponseObject.class);
		return legalHoldRes;
	}

	/**
	 * This method get called for removeLegalHold service
	 * 
	 * @param requestObject
	 * @return String
	 */
	public final String removeLegalHold(RequestObject requestObject, String userName) {
		logger.info("Request came to createLegalHold method");
		String comment = null;
		String legalHoldName = null;
		// Reads only the name and the comment; the name is required, while the comment falls back
		// to a default removal text.
		for (RequestObjectParam requestParam : requestObject.getRequestParam()) {
			List<String> values = requestParam.getValues();
			if (requestParam.getName().equals(RequestParamEnum.LH_NAME.getParamName())) {
				if (!CollectionUtils.isEmpty(values)) {
					legalHoldName = values.get(0);
				}
			} else if (requestParam.getName().equals(RequestParamEnum.COMMENT.getParamName())) {
				if (!CollectionUtils.isEmpty(values)) {
					comment = values.get(0);
				}
			}
		}
		validateLegalHoldName(legalHoldName);
		if (comment == null) {
			comment = "Removed by  Exterro Integration";
		}
		logger.info("Request parameter contains legalhold Name " + legalHoldName + " , comment " + comment
				+ " and username " + userName);
		// The engine returns the LegalHold that the reply wraps; no status string is built here.
		LegalHold legalHold = exterroLegalHoldEngine.removeLegalHold(userName, legalHoldName, comment);
		LegalHoldResponseObject legalHoldResponseObject = new LegalHoldResponseObject(requestObject, legalHold);
		String legalHoldRes = tranformToXML(legalHoldResponseObject, LegalHoldResponseObject.class);
		return legalHoldRes;
	}

	/**
	 * This method get called for getLegalHoldScope service
	 * 
	 * @param requestObject
	 * @param userName
	 * @return String
	 */
	public final String getLegalHoldScope(RequestObject requestObject, String userName) {
		logger.info("Request came to getLegalHoldScope method");
		List<String> paramValues = null;
		String toDate = null;
		String fromDate = null;
		// Reads only the parameter values and the two dates; a name parameter, if sent, is
		// ignored.
		for (RequestObjectParam requestParam : requestObject.getRequestParam()) {
			List<String> values = requestParam.getValues();
			if (requestParam.getName().equals(RequestParamEnum.PARAM_VALUE.getParamName())) {
				if (!CollectionUtils.isEmpty(values)) {
					paramValues = values;
				}
			} else if (requestParam.getName().equals(RequestParamEnum.FROM_DATE.getParamName())) {
				if (!CollectionUtils.isEmpty(values)) {
					fromDate = values.get(0);
				}
			} else if (requestParam.getName().equals(RequestParamEnum.TO_DATE.getParamName())) {
				if (!CollectionUtils.isEmpty(values)) {
					toDate = values.get(0);
				}
			}
		}
		// Date formats are checked before the values are required, so a bad date is reported even
		// when the values are also missing.
		validateFromAndToDate(fromDate, toDate);
		if (CollectionUtils.isEmpty(paramValues)) {
			throw new MissingParameterException(ErrorCode.GUID_MISSING);
		}
		// Scope results reuse the NCDS response type, so both services produce the same XML shape.
		NCDSResponseObject ncdsResponseObject = new NCDSResponseObject(requestObject,
				exterroLegalHoldEngine.getLegalHoldScope(userName, paramValues, fromDate, toDate));
		String ncdsResponse = tranformToXML(ncdsResponseObject, NCDSResponseObject.class);
		return ncdsResponse;
	}

	/**
	 * This method get called for monitorlegalHoldJobStatus service
	 * 
	 * @param requestObject
	 * @param userName
	 * @return String
	 */
	public final String monitorlegalHoldJobStatus(RequestObject requestObject, String userName) {
		logger.info("Request came to monitorlegalHoldJobStatus method");
		String legalHoldName = null;
		// Only the name parameter matters; other parameters are ignored.
		for (RequestObjectParam requestParam : requestObject.getRequestParam()) {
			List<String> values = requestParam.getValues();
			if (requestParam.getName().equals(RequestParamEnum.LH_NAME.getParamName())) {
				if (!CollectionUtils.isEmpty(values)) {
					legalHoldName = values.get(0);
				}
			}
		}
		validateLegalHoldName(legalHoldName);
		logger.debug("Request parameter contains legalhold Name " + legalHoldName + " , and username "
				+ userName);
		LegalHold legalHold = exterroLegalHoldEngine.monitorlegalHoldJobStatus(userName, legalHoldName);
		LegalHoldResponseObject legalHoldResponseObject = new LegalHoldResponseObject(requestObject, legalHold);
		String legalHoldRes = tranformToXML(legalHoldResponseObject, LegalHoldResponseObject.class);
		return legalHoldRes;
	}

	/**
	 * This method get called for getErrorResponse
	 * 
	 * @return String
	 */
	public final String getErrorResponse(RequestObject requestObject, String errorMessage) throws JAXBException {
		logger.info("Request came to getErrorResponse method ");
		// The request goes into the error reply, so the caller can match the error to what it
		// sent.
		ErrorResponseObject errorResponseObject = new ErrorResponseObject(requestObject, errorMessage);
		String errorResponse = tranformToXML(errorResponseObject, ErrorResponseObject.class);
		return errorResponse;
	}

	/**
	 * This method contains all the validation of legalhold name checks
	 * 
	 */
	private void validateLegalHoldName(String legalHoldName) {
		logger.info("Request came to validateLegalHoldName method ");
		// A null name means the parameter was absent or had only empty value lists.
		if (legalHoldName == null) {
			throw new MissingParameterException(ErrorCode.LEGALHOLD_NAME_MISSING);
		}
		// Allows only letters, digits, underscore, comma and hyphen, e.g. "Case_1,A-2" passes but
		// "Case 1" fails on the space; because * allows zero characters, an empty name also
		// passes.
		Pattern p = Pattern.compile("[a-zA-Z0-9_,-]*", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(legalHoldName);
		boolean b = m.matches();
		if (!b) {
			throw new IllegalDataFormatException(ErrorCode.INVALID_LEGALHOLD_NAME_FORMAT, legalHoldName);
		} else if (b && legalHoldName.length() > 80) {
			throw new IllegalDataFormatException(ErrorCode.LEGALHOLD_NAME_EXCEEDED_MAX_LENGTH, legalHoldName);
		}
	}

	/**
	 * This method contains all the validation of from date and to date
	 * 
	 */
	private void validateFromAndToDate(String fromDate, String toDate) {
		logger.info("Request came to validateFromAndToDate method ");
		// A new formatter on every call avoids sharing a SimpleDateFormat, which is not
		// thread-safe; with lenient off, "13/01/2020" is rejected instead of rolling over into the
		// next year.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
		dateFormat.setLenient(false);
		// Null or empty dates are skipped, so both dates are optional, and the order of the two
		// dates is not checked.
		if (StringUtils.isNotEmpty(fromDate)) {
			try {
				dateFormat.parse(fromDate);
			} catch (ParseException e) {
				// The ParseException is replaced by a format error that carries the rejected text.
				throw new IllegalDataFormatException(ErrorCode.INVALID_FROMDATE_DATE_FORMAT, fromDate);
			}
		}
		if (StringUtils.isNotEmpty(toDate)) {
			try {
				dateFormat.parse(toDate);
			} catch (ParseException e) {
				throw new IllegalDataFormatException(ErrorCode.INVALID_TODATE_DATE_FORMAT, toDate);
			}
		}
	}

	/**
	 * This method marshall the POJO to XML
	 * 
	 * @param obj
	 * @param clazz
	 */
	public String tranformToXML(Object obj, Class<?> clazz) {
		logger.info("Request came to tranformToXML method ");
		logger.info(
				"POJO to XML marshalling started ");
		// The class is passed through unchanged, so the caller must give the class of obj for the
		// binding service to marshal it.
		return xmlBindingService.marshall(obj, clazz);

	}

	/**
	 * Injection point for the engine that every request method calls.
	 */
	public void setExterroLegalHoldEngine(ExterroLegalHoldEngine exterroLegalHoldEngine) {
		this.exterroLegalHoldEngine = exterroLegalHoldEngine;
	}

	/**
	 * Injection point for the XML binding used by tranformToXML.
	 */
	public void setXmlBindingService(BindingService xmlBindingService) {
		this.xmlBindingService = xmlBindingService;
	}

	/**
	 * Passes straight to the engine with no parameter reading, checks or XML conversion.
	 */
	public List<UserBean> getUsers() {
		return exterroLegalHoldEngine.getUsers();
	}
}
