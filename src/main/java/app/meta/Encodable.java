/*
 * Declares annotations kept at run time so reflection can see them. The outer one marks a type,
 * the nested Ignore marks a method, and the nested Field gives a method a name and an inline flag.
 */
package app.meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 型に関する特殊なマーキングを表すアノテーションです。
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Encodable {

    /**
     * 対象がメソッドである場合に用いるマーキングです。
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Ignore {
    }

    /**
     * 対象がメソッドである場合に名前などのオプションを指定します。
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Field {
        String name() default "";
        /**
         * Off unless set to true.
         */
        boolean inline() default false;
    }
}
