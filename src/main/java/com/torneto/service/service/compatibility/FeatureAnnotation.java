/*
 * Runtime-retained marker giving a Feature field its byte capability id; defaults to zero.
 */
package com.torneto.service.service.compatibility;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface FeatureAnnotation {
    byte id() default (byte)0;
}
