/*
 * Converts model objects to XML text and back, with an optional Ziptool compression step, using
 * one cached instance per model package and class loader. Each instance tries once to build a
 * package-wide JAXBContext. When that fails, it builds and caches a context per class on demand.
 * Marshal wraps classes that lack @XmlRootElement in a JAXBElement named after the decapitalized
 * simple class name, and unmarshal reverses this by mapping the first element name back to a
 * class. Failures are logged and returned as null.
 */
package com.dormelio.pub.tools;

import java.beans.Introspector;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.JAXBIntrospector;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

/**
 * JAXB 工具：模型对象与压缩的 XML 文本之间的转换。每个模型包一个实例。
 * 包中有 ObjectFactory 或 jaxb.index 时按包建立 JAXBContext；否则按对象的类建立，
 * 读入时由根元素名推出类名(类名首字母小写即根元素名)。
 */
public class Jaxbtool {

	private static final Log log = LogFactory.getLog();

	/**
	 * Keyed by package name plus the identity hash of the class loader, so one package seen
	 * through two loaders gets two instances. Access is guarded by the synchronized getJaxbtool.
	 */
	private static final Map<String, Jaxbtool> pool = new HashMap<String, Jaxbtool>();

	private final String packageName;
	private final ClassLoader loader;
	/** 按包建立的上下文，建不成时为 null。 */
	private final JAXBContext packageContext;
	private final Map<Class<?>, JAXBContext> classContexts = new HashMap<Class<?>, JAXBContext>();

	private Jaxbtool(String packageName, ClassLoader loader) {
		this.packageName = packageName;
		this.loader = loader;
		JAXBContext ctx = null;
		try {
			ctx = JAXBContext.newInstance(packageName, loader);
		} catch (JAXBException ex) {
			// 包中没有 ObjectFactory/jaxb.index，按类建立
		}
		this.packageContext = ctx;
	}

	/** 取得(并缓存)某个模型包的 Jaxbtool；包名为空时为 null。 */
	public static synchronized Jaxbtool getJaxbtool(String packageName) {
		if (packageName == null || packageName.isEmpty()) return null;
		// The thread's context loader is preferred and this class's loader is the fallback. The
		// chosen loader becomes part of the cache key.
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		if (cl == null) cl = Jaxbtool.class.getClassLoader();
		String key = packageName + "@" + System.identityHashCode(cl);
		Jaxbtool t = pool.get(key);
		if (t == null) {
			t = new Jaxbtool(packageName, cl);
			pool.put(key, t);
		}
		return t;
	}

	public String getPackageName() {
		return packageName;
	}

	private synchronized JAXBContext getContext(Class<?> cls) throws JAXBException {
		// The package context serves only classes whose package name equals this instance's
		// package exactly. Other classes get a per-class context, and the method is synchronized
		// because classContexts is a plain HashMap.
		if (packageContext != null && cls.getPackage() != null && packageName.equals(cls.getPackage().getName())) {
			return packageContext;
		}
		JAXBContext ctx = classContexts.get(cls);
		if (ctx == null) {
			ctx = JAXBContext.newInstance(cls);
			classContexts.put(cls, ctx);
		}
		return ctx;
	}

	/** 对象转成 XML 文本(UTF-8，带缩进)；失败时为 null。 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public String marshal(Object obj) {
		if (obj == null) return null;
		try {
			Class<?> cls = obj.getClass();
			Marshaller m = getContext(cls).createMarshaller();
			m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			Object o = obj;
			// Example: an unannotated class OrderItem is written under root element orderItem,
			// which guessRootClass later maps back to OrderItem.
			if (!(obj instanceof JAXBElement) && cls.getAnnotation(XmlRootElement.class) == null) {
				o = new JAXBElement(new QName(Introspector.decapitalize(cls.getSimpleName())), cls, obj);
			}
			StringWriter w = new StringWriter();
			m.marshal(o, w);
			return w.toString();
		} catch (JAXBException ex) {
			log.error("marshal <%s> failed: %s", obj.getClass().getName(), ex.toString());
			return null;
		}
	}

	/** XML 文本转成对象；失败时为 null。 */
	public Object unmarshal(String xml) {
		if (xml == null || xml.trim().isEmpty()) return null;
		try {
			Class<?> cls = guessRootClass(xml);
			if (cls != null) {
				JAXBContext ctx = getContext(cls);
				// Passing the declared type lets JAXB accept a root that is not marked
				// @XmlRootElement, matching how marshal wrapped it.
				return ctx.createUnmarshaller().unmarshal(new StreamSource(new StringReader(xml)), cls).getValue();
			}
			if (packageContext != null) {
				return JAXBIntrospector.getValue(packageContext.createUnmarshaller().unmarshal(new StringReader(xml)));
			}
			log.error("unmarshal failed: no model class for the root element in package <%s>.", packageName);
		} catch (JAXBException ex) {
			log.error("unmarshal in <%s> failed: %s", packageName, ex.toString());
		}
		return null;
	}

	/**
	 * Captures the first tag name after an optional namespace prefix. "<?xml" and "<!--" are
	 * passed over because "?" and "!" cannot start a name, so "<ns:orderItem>" yields orderItem.
	 */
	private static final Pattern ROOT = Pattern.compile("<\\s*(?:[\\w.-]+:)?([A-Za-z_][\\w.-]*)[\\s/>]");

	// 根元素 xxxYyy 对应本包的类 XxxYyy；按包的上下文可用时不猜
	private Class<?> guessRootClass(String xml) {
		if (packageContext != null) return null;
		// 跳过 <?xml ..?>，第一个元素即根元素
		Matcher m = ROOT.matcher(xml);
		if (!m.find()) return null;
		String name = m.group(1);
		try {
			// Only the first letter is raised: root orderItem gives packageName.OrderItem. An
			// unknown name yields null, and unmarshal then logs the failure.
			return Class.forName(packageName + "." + Character.toUpperCase(name.charAt(0)) + name.substring(1), true, loader);
		} catch (ClassNotFoundException ex) {
			return null;
		}
	}

	/** 对象转成压缩的 XML 字节；失败时为 null。 */
	public byte[] zipMarshal(Object obj) {
		String xml = marshal(obj);
		if (xml == null) return null;
		StringBuffer errInfo = new StringBuffer();
		byte[] bytes = Ziptool.zipStringToByteArray(xml, errInfo);
		if (bytes == null) log.error("zipMarshal failed: %s", errInfo.toString());
		return bytes;
	}

	/** 解压并转成对象；null、空字节或失败时为 null。 */
	public Object unzipUnmarshal(byte[] bytes) {
		if (bytes == null || bytes.length == 0) return null;
		StringBuffer errInfo = new StringBuffer();
		String xml = Ziptool.unzipByteArrayToString(bytes, errInfo);
		if (xml == null) {
			log.error("unzipUnmarshal failed: %s", errInfo.toString());
			return null;
		}
		return unmarshal(xml);
	}
}
