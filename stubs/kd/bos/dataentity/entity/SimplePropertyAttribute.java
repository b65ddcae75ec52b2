// Host stand-in: marks a simple property of an ORM class.
package kd.bos.dataentity.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SimplePropertyAttribute {
    boolean isPrimaryKey() default false;
    String name() default "";
    String alias() default "";
    int dbType() default 0;
}
