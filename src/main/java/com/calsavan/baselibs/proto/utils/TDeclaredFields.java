/*
 * Returns a class's non-synthetic fields in the order listed in the asset order file, which is
 * read once into orderMap. Each result is cached per class once the AssetManager is available.
 * createMapFile produces that file: it scans a package on the classpath, from a jar or a directory
 * tree, and writes one line per class with its declared field names. getDeclaredFieldsOrder is
 * synchronized, which also covers the lazy load of orderMap and the shared cache.
 */
package com.calsavan.baselibs.proto.utils;

import com.calsavan.baselibs.proto.absclass.TAProtoUtils;
import com.calsavan.baselibs.tools.TSysGlobalData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 按源码声明顺序获取类的字段。
 * 运行时(ART)的 getDeclaredFields 不保证声明顺序，故顺序由 TCreateOrderFile 在编译期写入
 * assets 下的字段顺序文件，每行 "类名=字段1,字段2,..."；文件中没有的类按 getDeclaredFields 的顺序。
 */
public class TDeclaredFields {

	// assets 中的字段顺序文件
	private static final String MAP_FILE = "TCon2Server";

	/**
	 * Stays null until TSysGlobalData.am is set. After the first read attempt it is non-null even
	 * if the file could not be opened, so the file is opened at most once.
	 */
	private static HashMap<String, String[]> orderMap = null;
	private static final HashMap<Class<?>, Field[]> cache = new HashMap<Class<?>, Field[]>();

	public static synchronized Field[] getDeclaredFieldsOrder(Class<?> cls) {
		Field[] res = cache.get(cls);
		if (res != null) {
			return res;
		}
		List<Field> fields = new ArrayList<Field>();
		for (Field field : cls.getDeclaredFields()) {
			// Synthetic fields (such as an inner class's reference to its outer instance) are left
			// out here and in createMapFile, so both sides list the same names.
			if (!field.isSynthetic()) {
				fields.add(field);
			}
		}
		HashMap<String, String[]> map = getOrderMap();
		String[] order = map == null ? null : map.get(cls.getName());
		// Example: fields found as b,a,c with the order line a,b give a,b,c. Listed names come
		// first, then the remaining fields in getDeclaredFields order; a listed name with no
		// matching field is skipped.
		if (order != null) {
			List<Field> sorted = new ArrayList<Field>();
			for (String name : order) {
				for (Field field : fields) {
					if (field.getName().equals(name)) {
						sorted.add(field);
					}
				}
			}
			// 文件之后新增的字段排在最后
			for (Field field : fields) {
				if (!sorted.contains(field)) {
					sorted.add(field);
				}
			}
			fields = sorted;
		}
		res = fields.toArray(new Field[fields.size()]);
		// 顺序文件可读之后才缓存
		if (map != null) {
			cache.put(cls, res);
		}
		return res;
	}

	/**
	 * 读取顺序文件；TTools.init 设置 AssetManager 之前返回 null
	 */
	private static HashMap<String, String[]> getOrderMap() {
		// The file is tried only once am is available. A failed open leaves an empty map, so later
		// calls return that map and no class is reordered.
		if (orderMap == null && TSysGlobalData.am != null) {
			orderMap = new HashMap<String, String[]>();
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(TSysGlobalData.am.open(MAP_FILE), "UTF-8"));
				String line;
				while ((line = br.readLine()) != null) {
					int pos = line.indexOf('=');
					// Lines without '=' or starting with it are ignored. The names after '=' are
					// split on commas without trimming.
					if (pos > 0) {
						orderMap.put(line.substring(0, pos), line.substring(pos + 1).split(","));
					}
				}
				br.close();
			} catch (Exception e) {
				TAProtoUtils.javaErr("no field order file: " + e);
			}
		}
		return orderMap;
	}

	/**
	 * 编译期工具：把包(含子包)中每个类的字段声明顺序写入 outFile
	 */
	public static void createMapFile(String packageName, String outFile) {
		try {
			List<String> classNames = new ArrayList<String>();
			String path = packageName.replace('.', '/');
			Enumeration<URL> urls = Thread.currentThread().getContextClassLoader().getResources(path);
			while (urls.hasMoreElements()) {
				URL url = urls.nextElement();
				// In a jar, classes are found by entry-name prefix, which also takes in
				// subpackages; a directory URL is walked recursively by findClasses.
				if ("jar".equals(url.getProtocol())) {
					JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
					Enumeration<JarEntry> entries = jar.entries();
					while (entries.hasMoreElements()) {
						String name = entries.nextElement().getName();
						if (name.startsWith(path + "/") && name.endsWith(".class")) {
							classNames.add(name.substring(0, name.length() - 6).replace('/', '.'));
						}
					}
				} else {
					findClasses(new File(URLDecoder.decode(url.getFile(), "UTF-8")), packageName, classNames);
				}
			}
			StringBuilder sb = new StringBuilder();
			for (String name : classNames) {
				// Classes are loaded without initialization, so static initializers do not run
				// while their fields are listed.
				Class<?> cls = Class.forName(name, false, Thread.currentThread().getContextClassLoader());
				StringBuilder line = new StringBuilder();
				for (Field field : cls.getDeclaredFields()) {
					if (!field.isSynthetic()) {
						line.append(',').append(field.getName());
					}
				}
				// A class with no non-synthetic fields gets no line, so getDeclaredFieldsOrder
				// keeps the getDeclaredFields order for it.
				if (line.length() > 0) {
					sb.append(name).append('=').append(line.substring(1)).append('\n');
				}
			}
			File file = new File(outFile);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			FileOutputStream os = new FileOutputStream(file);
			os.write(sb.toString().getBytes("UTF-8"));
			os.close();
		} catch (Exception e) {
			// Any failure is only logged. The output is opened and written only at the end, so an
			// error while scanning leaves an existing output file untouched.
			TAProtoUtils.javaErr(e);
		}
	}

	private static void findClasses(File dir, String packageName, List<String> classNames) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Subdirectory names extend the package name; for example, directory x under com.a
				// yields class names com.a.x.Name.
				findClasses(file, packageName + "." + file.getName(), classNames);
			} else if (file.getName().endsWith(".class")) {
				classNames.add(packageName + "." + file.getName().substring(0, file.getName().length() - 6));
			}
		}
	}
}
