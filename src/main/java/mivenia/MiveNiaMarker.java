package mivenia;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Applies only to other annotation types and is retained in the class file but not at runtime.
 */
@x7.c_2
@Target(value={ElementType.ANNOTATION_TYPE})
@x7.e_2(value=x7.a_2.BINARY)
@Retention(value=RetentionPolicy.CLASS)
@x7.f_2(allowedTargets={x7.b_2.ANNOTATION_CLASS})
@Documented
@w7.g1_2(version="1.3")
@w7.c1_2(level=w7.c1_2.a_2.ERROR)
public @interface MiveNiaMarker {
}
