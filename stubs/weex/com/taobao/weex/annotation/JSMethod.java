// Stands in for the Weex SDK, which the app supplies: only what this module uses.
package com.taobao.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a module method that JavaScript may call; kept at run time so that the host finds it. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {

    /**
     * Weex's JSMethod also has an alias element, absent here.
     */
    boolean uiThread() default true;
}
