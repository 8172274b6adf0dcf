/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: marks the id column of an
 * entity (an int or long id is filled in by the database on save).
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
}
