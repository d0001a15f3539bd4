/*
 * Annotation kept at runtime so it can be read by reflection on request classes and their fields.
 * The request classes here set only reqType and desc, so every field keeps the defaults: sent,
 * with prefix "action".
 */
package com.calsavan.calltaxi.model.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求描述：类上 reqType 为站点地址后的请求路径，desc 为网络错误提示的前缀；
 * 字段上 isField/fix 决定参数是否发送及其前缀
 */
@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface THttpAnno {
	String reqType() default "";

	String desc() default "";

	boolean isField() default true;

	String fix() default "action";
}
