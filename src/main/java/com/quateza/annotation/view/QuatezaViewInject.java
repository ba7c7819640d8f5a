package com.quateza.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a QuatezaActivity to be set to findViewById(id) after setContentView. A
 * non-empty click names a public method of the activity taking a View, bound as its click
 * listener.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface QuatezaViewInject {
	int id();

	String click() default "";
}
