// Stand-in for the host engine's bean factory (com.applimation.factory.AMBeanFactory): serves the module's beans by name
// from the bean definitions the host loads, and a platform's flavour of a bean ("name.platformId") where one is defined.
package com.applimation.factory;

import java.io.File;

import org.springframework.beans.factory.xml.XmlBeanFactory;

@SuppressWarnings("deprecation")
public class AMBeanFactory {

	/** The AM home folder (the host's webapp root), ending with a separator. */
	public static String mainPath = withSeparator(System.getProperty("amhome.dir", "."));

	private static XmlBeanFactory beanFactory;

	private static final Context context = new Context();

	public static void setBeanFactory(XmlBeanFactory factory) {
		beanFactory = factory;
	}

	public static Object get(String name) {
		return beanFactory.getBean(name);
	}

	public static Object get(String name, int platformId) {
		String flavour = name + "." + platformId;
		return beanFactory.containsBean(flavour) ? beanFactory.getBean(flavour) : beanFactory.getBean(name);
	}

	public static Context getContext() {
		return context;
	}

	public static String withSeparator(String path) {
		return path.endsWith(File.separator) || path.endsWith("/") ? path : path + File.separator;
	}

	/** The host's web context: paths below the AM home folder. */
	public static class Context {
		public String getRealPath(String path) {
			return new File(mainPath, path).getPath();
		}
	}
}
