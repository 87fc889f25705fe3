/*
 * Builds an ApiResponse subclass from a pull parser by reflection. parse first sorts the
 * FieldMapping annotations of the class's own fields into three tables by name, for element text,
 * attributes and child tags, then creates the object through its public no-argument constructor.
 * It walks parser events until the closing tag at the starting depth, recursing for mapped child
 * tags and setting fields as names match. Any exception on the way becomes a MappingException
 * through fail; on success classify runs before the object is returned.
 */
package app.mapping;

import android.annotation.SuppressLint;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;

import jp.drabelio.android.cl_smart.data.management.MapperType;

import org.xmlpull.v1.XmlPullParser;

import app.model.ApiResponse;

// Xmlマッパークラス
public class XmlMapper{
    // XMLマッピングデータクラス
    private class FieldBinding {
        /**
         * The field to set, paired with the annotation that says how.
         */
        private Field field;
        private FieldMapping annotation;
    }

    @SuppressLint("DefaultLocale")
    public ApiResponse parse(XmlPullParser xml, Class<?> clazz) throws MappingException {
        ApiResponse obj = null;
        try {
            // Names are looked up in these tables during the walk; two fields with the same
            // mapping name leave only one of them bound.
            Hashtable<String, FieldBinding> texts = new Hashtable<String, FieldBinding>();
            Hashtable<String, FieldBinding> attrs = new Hashtable<String, FieldBinding>();
            Hashtable<String, FieldBinding> tags = new Hashtable<String, FieldBinding>();
            // getDeclaredFields covers only fields declared by clazz itself, so mapped fields of a
            // superclass are not filled; field access is not widened, so a non-public mapped field
            // throws and ends in MappingException.
            for(Field f : clazz.getDeclaredFields()){
                for(Annotation annotation : f.getDeclaredAnnotations()){
                    if(annotation.annotationType().equals(FieldMapping.class)) {
                        // 属性値バインドを構築する
                        FieldMapping mapping = f.getAnnotation(FieldMapping.class);
                        FieldBinding binding = new FieldBinding();
                        binding.field = f;
                        binding.annotation = mapping;

                        // 項目をリスト化する
                        switch(mapping.type()){
                            case TextAsText :
                            case TextAsInt :
                            case TextAsBool :
                                texts.put(mapping.name(), binding);
                                break;
                            case AttrAsText :
                            case AttrAsInt :
                            case AttrAsBool :
                                attrs.put(mapping.name(), binding);
                                break;
                            case TagAsList :
                            case TagAsClass :
                                tags.put(mapping.name(), binding);
                                break;
                        }
                    }
                }
            }

            // パーサポイントを記憶する
            obj = (ApiResponse) clazz.getConstructor().newInstance();
            // Stack of open element names; its top gives the element a TEXT event belongs to.
            LinkedList<String> siblings = new LinkedList<String>();
            // Depth of the starting tag; the END_TAG event at this depth is its own closing tag
            // and ends the walk.
            int depth = xml.getDepth();
            String name;
            // 現在の開始タグから解析を始める
            parseLoop:
            for(int event = XmlPullParser.START_TAG; event != XmlPullParser.END_DOCUMENT; event = xml.next()){
                switch(event) {
                    case XmlPullParser.START_TAG :
                        siblings.add(name = xml.getName());

                        // 内部ノードタグのマッピングを判定する
                        FieldBinding binding = tags.get(name);
                        if(binding != null){
                            MapperType type = binding.annotation.type();
                            // The recursive call consumes the child through its closing tag; each
                            // occurrence is appended, creating the list on first use.
                            if(type == MapperType.TagAsList)
                            {
                                // 子要素を解析する
                                ApiResponse child = parse(xml, binding.annotation.clazz());
                                // 既存のリストを戻す
                                @SuppressWarnings("unchecked")
                                ArrayList<ApiResponse> childs = (ArrayList<ApiResponse>)binding.field.get(obj);
                                if(childs == null)
                                {
                                    // 新しいインスタンスを作る
                                    childs = new ArrayList<ApiResponse>();
                                    binding.field.set(obj, childs);
                                }
                                childs.add(child);
                            }
                            else if(type == MapperType.TagAsClass)
                            {
                                // 子要素を解析する
                                ApiResponse child = parse(xml, binding.annotation.clazz());
                                // A repeated tag replaces the child parsed before it.
                                binding.field.set(obj, child);
                            }
                        }

                        // タグの属性値リストを取得する
                        for(int i = 0; i < xml.getAttributeCount(); i++) {
                            // Attributes of any tag walked here, not only the starting one, are
                            // matched by name, so a later tag with a mapped attribute overwrites
                            // the earlier value.
                            binding = attrs.get(xml.getAttributeName(i));
                            if(binding != null) {
                                // 値を取得する
                                String val = xml.getAttributeValue(i).trim();
                                MapperType type = binding.annotation.type();
                                if(type == MapperType.AttrAsText)
                                {
                                    binding.field.set(obj, val);
                                }
                                else if(type == MapperType.AttrAsInt)
                                {
                                    // 数値型に変換する
                                    try{
                                        // A value that is not a whole number, such as 12a, leaves
                                        // the field unchanged.
                                        int n = Integer.parseInt(val);
                                        binding.field.setInt(obj, n);
                                    }
                                    catch(Exception e){
                                        // ignore
                                    }
                                }
                                else if(type == MapperType.AttrAsBool)
                                {
                                    // 文字列を真偽値型に変換する
                                    boolean bool = (val == null || val.length() == 0
                                            || val.equals("0")
                                            || val.toLowerCase().equals("false")) ? false : true;
                                    // Empty, 0 or false in any letter case give false; anything
                                    // else, such as 1 or no, gives true.
                                    binding.field.setBoolean(obj, bool);
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG :
                    {
                        // 一番最後の要素を取り除く
                        siblings.removeLast();

                        // 開始した階層に戻った場合、解析を終える
                        if(xml.getDepth() == depth) {
                            break parseLoop;
                        }
                    }
                    break;
                    // Whitespace-only text trims to empty; for TextAsInt that makes parseInt throw
                    // and ends the whole parse with MappingException, unlike the attribute branch,
                    // which ignores bad numbers.
                    case XmlPullParser.TEXT :
                        // 最上位のタグ要素を獲得する
                        binding = texts.get(siblings.getLast());
                        if(binding != null){
                            String buf = xml.getText().trim();
                            MapperType type = binding.annotation.type();
                            if(type == MapperType.TextAsText)
                            {
                                binding.field.set(obj, buf);
                            }
                            else if(type == MapperType.TextAsInt)
                            {
                                binding.field.setInt(obj, Integer.parseInt(buf));
                            }
                            else if(type == MapperType.TextAsBool)
                            {
                                // 文字列を真偽値型に変換する
                                boolean bool = (buf == null || buf.length() == 0
                                        || buf.equals("0")
                                        || buf.toLowerCase().equals("false")) ? false : true;
                                binding.field.setBoolean(obj, bool);
                            }
                        }
                        break;
                }
            }
        }
        catch (Exception e) {
            // fail always throws, so classify below runs only after a successful walk.
            fail();
        }
        // アプリデータを再構築する
        obj.classify();

        return obj;
    }

    // 解析失敗
    public final void fail() throws MappingException{
        throw new MappingException();
    }

    /**
     * An inner class, so each instance belongs to an XmlMapper, which fail supplies.
     */
    public class MappingException extends Exception {
        public static final long serialVersionUID = 1L;
    }
}
