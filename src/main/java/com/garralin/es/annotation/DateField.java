/*
 * Marks an entity field as a date; it carries DateTimeFormat with a seconds-precision pattern as a
 * meta-annotation and stays readable at runtime.
 */
package com.garralin.es.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.format.annotation.DateTimeFormat;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@Documented
@Inherited
@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
public @interface DateField {
}
