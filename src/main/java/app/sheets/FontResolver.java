/*
 * Returns a font for a cell or a rich-text run, creating it in the workbook only the first time a
 * given fontHashCode is seen and sharing it through fontMap afterwards.
 */
package app.sheets;

import io.belmezo.model.CellValueConfigurationBase;

import support.ColorResolver;

import java.util.Map;

import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.xssf.usermodel.IndexedColorMap;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

// 工作簿内字体查找/创建
public class FontResolver {

    // 根据单元格值配置获取或创建字体
    // 参数：workbook 工作簿，map 索引色表，v 单元格值配置，fontMap 字体哈希→字体映射缓存
    //返回字体实例
    static XSSFFont getOrCreateFont(XSSFWorkbook workbook, IndexedColorMap map, CellValueConfigurationBase v, Map<Integer, Font> fontMap) {
        return (XSSFFont) fontMap.computeIfAbsent(v.fontHashCode(), h -> {
            var font = workbook.createFont();

            if (v.ff != null && !v.ff.isEmpty())
                font.setFontName(v.ff);

            var color = ColorResolver.resolve(v.fc, map);

            if (color != null)
                font.setColor(color);

            // Each flag counts only when it equals 1, so null, 0 or any other number leaves it
            // off; the font name, color and size keep the new font's defaults when unset or
            // unresolved.
            font.setBold(v.bl != null && v.bl == 1);
            font.setItalic(v.it != null && v.it == 1);
            font.setStrikeout(v.cl != null && v.cl == 1);

            if (v.fs != null)
                font.setFontHeightInPoints(v.fs);

            if (v.un != null && v.un == 1)
                font.setUnderline(Font.U_SINGLE);

            return font;
        });
    }
}
