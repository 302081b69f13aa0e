/*
 * Converts beans to XML strings and back with JAXB, caching one JAXBContext per class in a
 * concurrent map that both directions share. unmarshall reads through a StAX reader with DTD
 * support and external entities switched off. marshall writes with the configured encoding and
 * indenting, and gives beans without a root annotation a root element. Failures in either
 * direction are logged and rethrown as XMLParseException. Neither method declares it, so it must
 * be unchecked.
 */
package com.valmeto.fas.exterro.service;

import com.valmeto.fas.exterro.exception.XMLParseException;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * BindingService over JAXB: turns the Exterro request and response beans (which carry the JAXB
 * annotations) into XML and back. One JAXB context is kept per bean class.
 */
public class JAXBBindingService implements BindingService {

	private static final Log logger = LogFactory.getLog(JAXBBindingService.class);

	/**
	 * Shared by every call and thread on this instance; getContext fills it lazily, one entry per
	 * class ever bound.
	 */
	private final ConcurrentMap<Class<?>, JAXBContext> contexts = new ConcurrentHashMap<Class<?>, JAXBContext>();

	/**
	 * Affects only the encoding named in the XML declaration, since marshall writes characters to
	 * a StringWriter rather than bytes.
	 */
	private String encoding = "UTF-8";

	/**
	 * When true, marshall indents its output.
	 */
	private boolean formattedOutput = true;

	@Override
	public <T> T unmarshall(String xml, Class<T> clazz) {
		// A null string fails at once with XMLParseException, with null as its cause.
		if (xml == null) {
			throw new XMLParseException("No XML to read as " + clazz.getName(), null);
		}
		XMLStreamReader reader = null;
		try {
			// A new factory is made on each call, so the settings below apply only to this reader.
			XMLInputFactory inputFactory = XMLInputFactory.newInstance();
			// requests come from outside: no DTD, no external entities
			inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			reader = inputFactory.createXMLStreamReader(new StringReader(xml));
			Unmarshaller unmarshaller = getContext(clazz).createUnmarshaller();
			// Unmarshalling with a declared type binds the root element whatever its name, so
			// classes without XmlRootElement can be read too.
			JAXBElement<T> element = unmarshaller.unmarshal(reader, clazz);
			// Returns the bound bean, not the JAXBElement wrapper.
			return element.getValue();
		} catch (JAXBException e) {
			logger.error("Could not read the XML as " + clazz.getName(), e);
			throw new XMLParseException("Could not read the XML as " + clazz.getName(), e);
		} catch (XMLStreamException e) {
			logger.error("Could not read the XML as " + clazz.getName(), e);
			throw new XMLParseException("Could not read the XML as " + clazz.getName(), e);
		} finally {
			// reader is still null when creating it failed, so only a reader that was opened is
			// closed. A failure to close is logged at debug and swallowed, so it never hides the
			// result or the exception already thrown.
			if (reader != null) {
				try {
					reader.close();
				} catch (XMLStreamException e) {
					logger.debug("Could not close the XML reader", e);
				}
			}
		}
	}

	@Override
	public <T> String marshall(Object obj, Class<T> clazz) {
		try {
			// A marshaller is made per call because JAXB marshallers are not thread-safe, while
			// the cached context is.
			Marshaller marshaller = getContext(clazz).createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_ENCODING, encoding);
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.valueOf(formattedOutput));
			StringWriter writer = new StringWriter();
			// Classes annotated XmlRootElement name their own root element. If obj is not an
			// instance of clazz, clazz.cast below throws ClassCastException, which is not caught
			// here.
			if (clazz.isAnnotationPresent(XmlRootElement.class)) {
				marshaller.marshal(obj, writer);
			} else {
				// a bean without a root element is written under its class name
				marshaller.marshal(new JAXBElement<T>(new QName(clazz.getSimpleName()), clazz, clazz.cast(obj)), writer);
			}
			return writer.toString();
		} catch (JAXBException e) {
			logger.error("Could not write " + clazz.getName() + " as XML", e);
			throw new XMLParseException("Could not write " + clazz.getName() + " as XML", e);
		}
	}

	/**
	 * Check, then putIfAbsent: two threads may both build a context for a new class, but the first
	 * one stored is the one returned to both, so each class keeps a single context.
	 */
	private JAXBContext getContext(Class<?> clazz) throws JAXBException {
		JAXBContext context = contexts.get(clazz);
		if (context == null) {
			context = JAXBContext.newInstance(clazz);
			JAXBContext known = contexts.putIfAbsent(clazz, context);
			if (known != null) {
				context = known;
			}
		}
		return context;
	}

	public String getEncoding() {
		return encoding;
	}

	/**
	 * Takes effect on the next marshall call; unmarshall does not use it.
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public boolean isFormattedOutput() {
		return formattedOutput;
	}

	public void setFormattedOutput(boolean formattedOutput) {
		this.formattedOutput = formattedOutput;
	}
}
