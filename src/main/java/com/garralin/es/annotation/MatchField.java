/*
 * Runtime-retained marker for fields, whose one float attribute can be read by reflection at query
 * time.
 */
package com.garralin.es.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *	@desp 标识查询中需要模糊匹配的字段
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@Documented
@Inherited
public @interface MatchField {
	/**
	 * Relevance weight for the field, 10 when the annotation leaves it out.
	 */
	float boost() default 10;
}
