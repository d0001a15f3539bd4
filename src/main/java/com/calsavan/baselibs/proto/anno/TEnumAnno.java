/*
 * Marks static constants with a description. TEnum.parseEnum reads these annotations by reflection
 * and puts each annotated static field's value into the caller's map as a key, with its desc as
 * the value.
 */
package com.calsavan.baselibs.proto.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * 枚举常量注解
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TEnumAnno {
	// 描述
	String desc();

	class TEnum {
		/**
		 * 按注解填充 map, mode 2: 静态字段的值 -> desc
		 */
		@SuppressWarnings("unchecked")
		public static <K> void parseEnum(Class<?> cls, int mode, HashMap<K, String> map) {
			for (Field field : cls.getDeclaredFields()) {
				TEnumAnno anno = field.getAnnotation(TEnumAnno.class);
				if (anno == null || !Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				try {
					field.setAccessible(true);
					// The key cast is unchecked. Two fields with the same value leave only the
					// later field's description in the map.
					map.put((K) field.get(null), anno.desc());
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
