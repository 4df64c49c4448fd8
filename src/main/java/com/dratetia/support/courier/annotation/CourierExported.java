package com.dratetia.support.courier.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Names the module a server is exported under (the nickname its CourierIndex registers it with).
 */
@Target(ElementType.TYPE)
public @interface CourierExported {
    /**
     * With no Retention given, reflection cannot read this at run time.
     */
    String value();
}
