/*
 * Marks Kotlin-facing API as experimental: callers get a compiler warning unless they opt in. The
 * marker is kept in class files but not at runtime.
 */
package app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.RequiresOptIn;
import kotlin.SinceKotlin;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.MustBeDocumented;

/**
 * Java and Kotlin each get their own documented and retention settings, so both compilers read the
 * same rules.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@MustBeDocumented
@kotlin.annotation.Retention(AnnotationRetention.BINARY)
@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
@SinceKotlin(version = "1.4")
public @interface ExperimentalJsExport {}
