/*
 * Declares conversion of XML text into typed objects and of objects back into XML.
 */
package com.valmeto.fas.exterro.service;

public interface BindingService {

	public abstract <T> T unmarshall(String xml, Class<T> clazz);

	public abstract <T> String marshall(Object obj, Class<T> clazz);
}
