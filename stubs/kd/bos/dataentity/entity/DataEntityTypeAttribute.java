// Host stand-in: marks an ORM class: the table that holds its objects.
package kd.bos.dataentity.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DataEntityTypeAttribute {
    String tableName() default "";
    String dbRouteKey() default "";
}
