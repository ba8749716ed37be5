package com.torneto.service.net.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/*
 * 被声明的字段，需要特殊处理
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface UShortAnnotation {
}
