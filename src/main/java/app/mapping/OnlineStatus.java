/*
 * Response whose four public fields XmlMapper fills from the attributes new, online, takeover and
 * online_url; classify does nothing, so the values stay as parsed.
 */
package app.mapping;

import jp.drabelio.android.cl_smart.data.management.MapperType;

import app.model.ApiResponse;

// オンライン状態
public class OnlineStatus extends ApiResponse {
    @FieldMapping(name = "new", type = MapperType.AttrAsInt)
    public int isNew;

    // online状態
    @FieldMapping(name = "online", type = MapperType.AttrAsInt)
    public int online;

    // takeover状況
    @FieldMapping(name = "takeover", type = MapperType.AttrAsInt)
    public int takeover;

    // オンラインURL
    @FieldMapping(name = "online_url", type = MapperType.AttrAsText)
    public String onlineUrl;

    @Override
    public void classify() {
    }
}
