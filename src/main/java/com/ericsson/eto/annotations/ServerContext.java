/*
 * Marker annotation for fields that is kept at runtime so reflection can find annotated fields.
 */
package com.ericsson.eto.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ServerContext 
{}
