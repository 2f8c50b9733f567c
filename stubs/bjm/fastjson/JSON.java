// Stand-in for the SDK's repackaged fastjson (bjm.fastjson): hands on to com.alibaba:fastjson.
package bjm.fastjson;

public class JSON {
    public static String toJSONString(Object object) {
        return com.alibaba.fastjson.JSON.toJSONString(object);
    }

    public static JSONObject parseObject(String text) {
        com.alibaba.fastjson.JSONObject parsed = com.alibaba.fastjson.JSON.parseObject(text);
        return parsed == null ? null : new JSONObject(parsed);
    }
}
