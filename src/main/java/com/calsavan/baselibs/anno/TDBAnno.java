package com.calsavan.baselibs.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据库字段注解
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TDBAnno {
	// 是否为数据库字段
	boolean isDBField() default true;

	// 是否为主键
	boolean isPK() default false;

	// 插入时是否写入主键
	boolean isPKNeed2Ins() default false;
}
