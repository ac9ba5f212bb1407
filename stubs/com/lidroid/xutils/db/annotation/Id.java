// Replacement for xUtils 2 (com.lidroid.xutils, not served): marks the key field of an entity (else a field named id or _id); an int/long key is auto-increment.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
}
