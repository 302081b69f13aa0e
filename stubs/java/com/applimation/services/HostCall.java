// Stand-in for the host web UI's calls into the module (the start's "call" mode): gets an engine, command or DAO by bean
// name (name or name:platformId) or creates a command/form bean by class name, sets the form fields the UI would fill,
// calls the named public method with its arguments converted from text, and prints what comes back.
// Usage: HostJobRunner call <bean name[:platformId] | class name> [field=value ...] <method> [argument ...]
// Arguments: numbers, text, booleans, dates (yyyy-MM-dd), "null"; a Map, Properties or HttpServletRequest from
// key=value&key=value or @<properties file>; a bean from field=value&...; a definition (DefinitionBean) by its id; a JAXB request object from its XML text or
// @<xml file> through the module's BindingService bean; text from @<file>; "-" (or nothing) for a UserLoginBean is the
// logged-in user, amhome.userId.
package com.applimation.services;

import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.jdbc.core.JdbcTemplate;

import com.applimation.archive.dao.ArchiveDefnDAO;
import com.applimation.domain.impl.DefinitionBean;
import com.applimation.domain.impl.UserLoginBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;

public class HostCall {

	private HostCall() {
	}

	/** Runs the call and returns what the method returned. */
	public static Object call(List<String> args) throws Exception {
		HostJobRunner.start();
		String target = args.get(0);
		Object bean;
		int colon = target.indexOf(':');
		if (colon > 0) {
			bean = AMBeanFactory.get(target.substring(0, colon), Integer.parseInt(target.substring(colon + 1)));
		} else {
			try {
				bean = Class.forName(target).newInstance();
			} catch (ClassNotFoundException e) {
				bean = AMBeanFactory.get(target);
			}
		}
		int i = 1;
		BeanWrapper form = new BeanWrapperImpl(bean);
		for (; i < args.size() && args.get(i).indexOf('=') > 0 && !args.get(i).startsWith("@"); i++) {
			String field = args.get(i);
			String name = field.substring(0, field.indexOf('='));
			if (form.isWritableProperty(name)) {
				form.setPropertyValue(name, convert(field.substring(field.indexOf('=') + 1), form.getPropertyType(name),
						form.getPropertyDescriptor(name).getWriteMethod().getGenericParameterTypes()[0]));
			} else {
				// a public field without a setter
				java.lang.reflect.Field member = bean.getClass().getField(name);
				member.set(bean, convert(field.substring(field.indexOf('=') + 1), member.getType(), member.getGenericType()));
			}
		}
		if (i >= args.size()) {
			throw new IllegalArgumentException("No method named after the fields of " + target);
		}
		return invoke(bean, args.get(i), args.subList(i + 1, args.size()));
	}

	/** Calls the bean's public method that takes the texts (converted to its parameter types). */
	private static Object invoke(Object bean, String methodName, List<String> texts) throws Exception {
		Exception failure = null;
		for (Method method : bean.getClass().getMethods()) {
			// an overload is named by its parameter types' simple names: export(int,int,SearchCriteriaBean,File,...)
			StringBuilder signature = new StringBuilder(method.getName()).append('(');
			for (Class<?> type : method.getParameterTypes()) {
				signature.append(signature.charAt(signature.length() - 1) == '(' ? "" : ",").append(type.getSimpleName());
			}
			if (!(methodName.indexOf('(') < 0 ? method.getName() : signature + ")").equals(methodName)
					|| method.getParameterTypes().length != texts.size()) {
				continue;
			}
			Object[] values = new Object[texts.size()];
			try {
				for (int a = 0; a < values.length; a++) {
					values[a] = convert(texts.get(a), method.getParameterTypes()[a], method.getGenericParameterTypes()[a]);
				}
			} catch (Exception e) {
				failure = e;
				continue;
			}
			Object result = method.invoke(bean, values);
			// after a void action the page shows its form again
			return method.getReturnType() == void.class ? bean : result;
		}
		throw new IllegalArgumentException("No public method " + methodName + " of " + bean.getClass().getName() + " takes "
				+ texts + (failure == null ? "" : ": " + failure.getMessage()), failure);
	}

	/** Converts the text to a value of the type. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static Object convert(String text, Class<?> type, Type genericType) throws Exception {
		if ("null".equals(text) && !type.isPrimitive()) {
			return null;
		}
		if (type == UserLoginBean.class && (text.length() == 0 || text.equals("-"))) {
			return loggedInUser();
		}
		if (text.startsWith("@") && !Properties.class.isAssignableFrom(type) && !Map.class.isAssignableFrom(type)) {
			text = FileUtils.readFileToString(new File(text.substring(1)), "UTF-8");
		}
		if (type == String.class || type == Object.class) {
			return text;
		}
		if (type == StringBuffer.class) {
			return new StringBuffer(text);
		}
		if (type == int.class || type == Integer.class) {
			return Integer.valueOf(text.trim());
		}
		if (type == long.class || type == Long.class) {
			return Long.valueOf(text.trim());
		}
		if (type == double.class || type == Double.class) {
			return Double.valueOf(text.trim());
		}
		if (type == boolean.class || type == Boolean.class) {
			return Boolean.valueOf(text.trim());
		}
		if (type == File.class) {
			return new File(text);
		}
		if (type == Date.class) {
			return new SimpleDateFormat("yyyy-MM-dd").parse(text);
		}
		if (type == String[].class) {
			return text.split(",");
		}
		if (type == List.class || type == Collection.class) {
			Type item = genericType instanceof ParameterizedType ? ((ParameterizedType) genericType).getActualTypeArguments()[0] : null;
			if (item instanceof Class && item != String.class && item != Object.class) {
				// a list of beans (field=value&...), one an item, items separated by ;
				List<Object> beans = new ArrayList<Object>();
				for (String one : text.split(";")) {
					beans.add(convert(one, (Class<?>) item, null));
				}
				return beans;
			}
			return new ArrayList<String>(Arrays.asList(text.split(",")));
		}
		if (type.isEnum()) {
			return Enum.valueOf((Class<Enum>) type, text);
		}
		if (Properties.class.isAssignableFrom(type) || Map.class.isAssignableFrom(type)) {
			Properties pairs = pairs(text);
			if (Properties.class.isAssignableFrom(type)) {
				return pairs;
			}
			Type valueType = genericType instanceof ParameterizedType ? ((ParameterizedType) genericType).getActualTypeArguments()[1]
					: String.class;
			Class<?> valueClass = valueType instanceof Class ? (Class<?>) valueType : String.class;
			Map map = new LinkedHashMap();
			for (String key : pairs.stringPropertyNames()) {
				map.put(key, convert(pairs.getProperty(key), valueClass, null));
			}
			return map;
		}
		if (type.getName().equals("javax.servlet.http.HttpServletRequest")) {
			return request(type, pairs(text));
		}
		if (type.isAnnotationPresent(XmlRootElement.class) || type.isAnnotationPresent(XmlType.class)) {
			Object bindingService = AMBeanFactory.get("xmlBindingService");
			return bindingService.getClass().getMethod("unmarshall", String.class, Class.class).invoke(bindingService, text, type);
		}
		if (type == DefinitionBean.class && text.trim().matches("\\d+")) {
			// the definition as the host's job step gets it, with its repositories' attributes
			return ((ArchiveDefnDAO) AMBeanFactory.get("archiveDefnDAO")).getDefinitionDetails(Integer.parseInt(text.trim()));
		}
		Object bean = type.newInstance();
		if (text.matches("(?s)\\w+\\(.*\\)")) {
			// a bean the page fills through its methods: method(arg,...);method(arg,...), e.g. addCriteria(...); a list of
			// quoted values ('k1','k3') is one argument
			for (String call : text.split("\\);")) {
				String name = call.substring(0, call.indexOf('('));
				String[] texts = call.substring(call.indexOf('(') + 1).replaceAll("\\)$", "").split("(?<!'),|,(?!')", -1);
				invoke(bean, name, Arrays.asList(texts));
			}
			return bean;
		}
		BeanWrapper wrapper = new BeanWrapperImpl(bean);
		Properties fields = pairs(text);
		for (String name : fields.stringPropertyNames()) {
			wrapper.setPropertyValue(name, convert(fields.getProperty(name), wrapper.getPropertyType(name), null));
		}
		return bean;
	}

	/** key=value&key=value, or the properties file @path. */
	private static Properties pairs(String text) throws Exception {
		Properties pairs = new Properties();
		if (text.startsWith("@")) {
			InputStream in = new FileInputStream(text.substring(1));
			try {
				pairs.load(in);
			} finally {
				in.close();
			}
			return pairs;
		}
		for (String pair : text.split("&")) {
			if (pair.length() > 0) {
				int eq = pair.indexOf('=');
				pairs.setProperty(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
			}
		}
		return pairs;
	}

	/** A web request that holds the params (each with one value) and is made from this machine. */
	private static Object request(Class<?> type, final Properties params) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				String name = method.getName();
				if (name.equals("getParameter")) {
					return params.getProperty((String) args[0]);
				} else if (name.equals("getParameterValues")) {
					return params.containsKey(args[0]) ? new String[] { params.getProperty((String) args[0]) } : null;
				} else if (name.equals("getParameterNames")) {
					return Collections.enumeration(params.stringPropertyNames());
				} else if (name.equals("getParameterMap")) {
					Map<String, String[]> map = new LinkedHashMap<String, String[]>();
					for (String key : params.stringPropertyNames()) {
						map.put(key, new String[] { params.getProperty(key) });
					}
					return map;
				} else if (name.equals("getRemoteAddr") || name.equals("getRemoteHost")) {
					return "127.0.0.1";
				}
				return null;
			}
		});
	}

	/** The logged-in user of the UI: amhome.userId. */
	static UserLoginBean loggedInUser() {
		JdbcTemplate template = (JdbcTemplate) AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME);
		UserLoginBean user = new UserLoginBean();
		user.setUserID(Integer.parseInt(System.getProperty("amhome.userId")));
		for (Map<String, Object> row : template.queryForList("SELECT USER_NAME, FULL_NAME FROM AM_USERS WHERE USER_ID = ?",
				user.getUserID())) {
			user.setUserName((String) row.get("USER_NAME"));
			user.setFullName((String) row.get("FULL_NAME"));
		}
		return user;
	}

	/** What the UI shows of a returned value: a line an item of a list, a bean by its fields, a file by its path. */
	public static List<String> show(Object value) {
		List<String> lines = new ArrayList<String>();
		if (value instanceof Collection || value instanceof Object[]) {
			for (Object item : value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value)) {
				lines.add(line(item));
			}
		} else if (value instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				if (entry.getValue() instanceof Collection) {
					lines.add(entry.getKey() + ":");
					for (String item : show(entry.getValue())) {
						lines.add("\t" + item);
					}
				} else {
					lines.add(entry.getKey() + "=" + line(entry.getValue()));
				}
			}
		} else {
			lines.add(line(value));
		}
		return lines;
	}

	private static String line(Object value) {
		if (value == null || value instanceof File || value.getClass().getName().startsWith("java.")
				|| !hasFields(value)) {
			return value instanceof File ? ((File) value).getAbsolutePath() : String.valueOf(value);
		}
		StringBuilder line = new StringBuilder();
		BeanWrapper wrapper = new BeanWrapperImpl(value);
		for (PropertyDescriptor property : BeanUtils.getPropertyDescriptors(value.getClass())) {
			if (property.getReadMethod() != null && !property.getName().equals("class")) {
				Object field;
				try {
					field = wrapper.getPropertyValue(property.getName());
				} catch (RuntimeException e) {
					continue;
				}
				if (field != null && !(field instanceof Collection && ((Collection<?>) field).isEmpty())) {
					line.append(line.length() == 0 ? "" : ", ").append(property.getName()).append('=').append(
							field instanceof Collection ? show(field) : field.getClass().getName().endsWith("Bean") ? "{" + line(field) + "}" : field);
				}
			}
		}
		return line.toString();
	}

	private static boolean hasFields(Object value) {
		return BeanUtils.getPropertyDescriptors(value.getClass()).length > 1;
	}
}
