package support;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.regex.Pattern;

import org.apache.poi.xssf.usermodel.IndexedColorMap;
import org.apache.poi.xssf.usermodel.XSSFColor;

// 颜色解析 + 共用的 JSON 映射器
public class ColorResolver {

    // Fields of any visibility are seen and getters are not, so only fields and annotated
    // JsonGetter/JsonSetter methods are properties. Keys the model does not hold are dropped.
    public static ObjectMapper mapper = new ObjectMapper()
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.NONE)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private static final Pattern RGB = Pattern.compile("rgb\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)");

    // 把 "#rrggbb"、"#rgb" 或 "rgb(r, g, b)" 转成 XSSFColor
    // 返回：null、空串或无法识别时返回 null
    public static XSSFColor resolve(String color, IndexedColorMap map) {
        if (color == null)
            return null;
        var s = color.trim();
        try {
            var m = RGB.matcher(s);
            if (m.matches())
                return new XSSFColor(new byte[]{(byte) 255, (byte) Integer.parseInt(m.group(1)),
                        (byte) Integer.parseInt(m.group(2)), (byte) Integer.parseInt(m.group(3))}, map);
            if (s.length() == 4 && s.startsWith("#"))
                s = "#" + s.charAt(1) + s.charAt(1) + s.charAt(2) + s.charAt(2) + s.charAt(3) + s.charAt(3);
            if (s.length() == 7 && s.startsWith("#")) {
                var v = Integer.parseInt(s.substring(1), 16);
                return new XSSFColor(new byte[]{(byte) 255, (byte) (v >> 16), (byte) (v >> 8), (byte) v}, map);
            }
        } catch (NumberFormatException e) {
            // 无法识别的颜色
        }
        return null;
    }
}
