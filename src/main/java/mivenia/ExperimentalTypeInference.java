/*
 * Marker annotation that may be placed only on other annotation classes and is kept in class files
 * but not at runtime. Its RequiresOptIn level ERROR makes Kotlin use of anything it marks fail to
 * compile without an opt-in.
 */
package mivenia;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@kotlin.annotation.MustBeDocumented
@Target(value={ElementType.ANNOTATION_TYPE})
@kotlin.annotation.Retention(value=kotlin.annotation.AnnotationRetention.BINARY)
@Retention(value=RetentionPolicy.CLASS)
@kotlin.annotation.Target(allowedTargets={kotlin.annotation.AnnotationTarget.ANNOTATION_CLASS})
@Documented
@kotlin.SinceKotlin(version="1.3")
@kotlin.RequiresOptIn(level=kotlin.RequiresOptIn.Level.ERROR)
public @interface ExperimentalTypeInference {
}
