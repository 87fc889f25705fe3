/*
 * Meta-annotation, kept at run time, that lists the classes allowed for the annotation it marks;
 * the list is empty by default.
 */
package app.meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 許可されている型を示すアノテーションです。
 */
@Target(ElementType.ANNOTATION_TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ExtraProperty {

    Class<?>[] allowedTypes() default {};
}
