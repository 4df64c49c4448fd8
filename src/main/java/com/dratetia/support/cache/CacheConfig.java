package com.dratetia.support.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * Description: 缓存配置注解
 *
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CacheConfig {
    /**
     * 缓存策略 CACHE_ELSE_NETWORK = 1, CACHE_THEN_NETWORK = 2, NETWORK_ELSE_CACHE = 8, 小于等于0不使用缓存
     */
    int strategy();

    /**
     * 缓存时长 默认 Integer.MAX_VALUE 可使用{@link #unit()} 设置缓存有效单位
     */
    long duration() default Integer.MAX_VALUE;

    /**
     * 设置 {@param duration} 的单位 默认毫秒 {@link TimeUnit.MILLISECONDS }
     */
    TimeUnit unit() default TimeUnit.MILLISECONDS;
}
