package com.dratetia.support.courier.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the module whose server a client interface talks to; Courier.getService reads it at run
 * time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CourierInject {
    /**
     * Matched against the name a server is exported under with CourierExported.
     */
    String value();
}
