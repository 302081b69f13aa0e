/*
 * Defines each supported request type together with the parameters it accepts. A request name is
 * turned into a constant through getRequestType, and getParams then gives the RequestParamEnum
 * entries that apply to it; whether each entry is required comes from the entry itself.
 */
package com.valmeto.fas.exterro.enums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Exterro base adapter related Enum class for all the Supported request
 * types/operation by adapter
 *
 */
public enum RequestTypeEnum {

    /**
     * Example: GETNCDSDETAILS accepts paramName, paramValues and username, and all three are
     * marked required in RequestParamEnum.
     */
    GETNCDSDETAILS(Arrays.asList(RequestParamEnum.PARAM_NAME, RequestParamEnum.PARAM_VALUE, RequestParamEnum.USER_NAME)),
    CREATELEGALHOLD(Arrays.asList(RequestParamEnum.LH_NAME, RequestParamEnum.LH_DESC)),
    REMOVELEGALHOLD(Arrays.asList(RequestParamEnum.USER_NAME, RequestParamEnum.LH_NAME, RequestParamEnum.COMMENT)),
    APPLYLEGALHOLD(Arrays.asList(RequestParamEnum.USER_NAME, RequestParamEnum.LH_NAME, RequestParamEnum.COMMENT,
	    RequestParamEnum.PARAM_NAME, RequestParamEnum.PARAM_VALUE, RequestParamEnum.LH_DESC, RequestParamEnum.FROM_DATE, RequestParamEnum.TO_DATE)),
    GETLEGALHOLDSCOPE(Arrays.asList(RequestParamEnum.USER_NAME, RequestParamEnum.PARAM_NAME, RequestParamEnum.PARAM_VALUE, RequestParamEnum.FROM_DATE, RequestParamEnum.TO_DATE)),
    MONITORLEGALHOLDJOBSTATUS(Arrays.asList(RequestParamEnum.USER_NAME, RequestParamEnum.LH_NAME));
    /**
     * Each constant has its own growable list, visible within the package as well as through
     * getParams, and the same list is shared by every caller.
     */
    List<RequestParamEnum> params = new ArrayList<>();

    private RequestTypeEnum(List<RequestParamEnum> params) {
	// Copies the entries out of the fixed-size list that Arrays.asList returned.
	this.params.addAll(params);
    }

    public List<RequestParamEnum> getParams() {
	return params;
    }

    /**
     * Uses valueOf, so the name must match a constant exactly; an unknown name throws
     * IllegalArgumentException, and null throws NullPointerException.
     */
    public static RequestTypeEnum getRequestType(String type) {
	return RequestTypeEnum.valueOf(type);
    }

    /**
     * Returns a fixed-size list built on a fresh copy of values(), so set works on it but add or
     * remove throws.
     */
    public static List<RequestTypeEnum> getAllValues() {
	return Arrays.asList(RequestTypeEnum.values());
    }

}
