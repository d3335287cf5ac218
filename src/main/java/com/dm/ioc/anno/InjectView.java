package com.dm.ioc.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that setContentView fills with the view of the given id. click names a public
 * no-arg method run on a click; itemClick names a public m(AdapterView, View, int, long) run on an
 * item click.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
    int id();

    String click() default "";

    String itemClick() default "";
}
