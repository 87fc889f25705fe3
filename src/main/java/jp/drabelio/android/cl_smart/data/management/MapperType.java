/*
 * Eight named mapping kinds, declared as constants with no behaviour.
 */
package jp.drabelio.android.cl_smart.data.management;

public enum MapperType {
    TextAsInt,
    TextAsText,
    TextAsBool,
    AttrAsInt,
    AttrAsText,
    AttrAsBool,
    TagAsList,
    TagAsClass,

}
