package com.velderel.sqlite.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段注解：标在实体类的成员变量上，对应表中的一列。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

	/**
	 * 列名
	 */
	String name();

	/**
	 * 列类型，为空时按 Java 类型推断
	 */
	String type() default "";

	/**
	 * 列长度，0 表示不指定
	 */
	int length() default 0;
}
