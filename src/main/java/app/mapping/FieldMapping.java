/*
 * Runtime field annotation read by XmlMapper: name is the XML element or attribute name, type
 * picks how the value is bound, clazz is the child class for tag mappings.
 */
package app.mapping;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import jp.drabelio.android.cl_smart.data.management.MapperType;

import app.model.ApiResponse;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD })
public @interface FieldMapping {
    public String name();
    public MapperType type();
    public Class<?> clazz() default ApiResponse.class;
}
