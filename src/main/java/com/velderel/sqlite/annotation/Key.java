package com.velderel.sqlite.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 主键注解：标在实体类的成员变量上，对应表的主键列。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Key {

	/**
	 * 主键列名
	 */
	String name();

	/**
	 * 列类型，为空时按 Java 类型推断
	 */
	String type() default "";

	/**
	 * 是否自增长；为 true 时插入不写入该列
	 */
	boolean isAutoincrement() default false;
}
