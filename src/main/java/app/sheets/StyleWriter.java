/*
 * Gives each cell a workbook style keyed by a hash of its style settings and its border entry.
 * Cells with the same hash share one XSSFCellStyle, so a style is only built on a cache miss. The
 * build sets data format, fill, font, alignment, quote prefix, rotation, wrap or shrink, and
 * borders. Data format indices are cached in formatMap, and fonts are cached through FontResolver.
 */
package app.sheets;

import app.util.CellKeys;

import io.belmezo.model.BorderInfoCellConfiguration;
import io.belmezo.model.BorderInfoConfiguration;
import io.belmezo.model.CellConfiguration;
import io.belmezo.model.CellValueConfigurationBase;

import support.ColorResolver;

import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.usermodel.IndexedColorMap;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xssf.usermodel.extensions.XSSFCellBorder;

// 单元格样式写入：样式哈希 + 缓存 + 边框/字体/对齐
public class StyleWriter {

    // 为单元格应用样式（优先从缓存复用，未命中时新建并缓存）
    // 参数：workbook、colorMap、styleMap 样式缓存、formatMap 格式缓存、createHelper、c 单元格配置、cell 单元格、border 边框信息、fontMap 字体缓存
    static void applyStyle(XSSFWorkbook workbook, IndexedColorMap colorMap, Map<Long, XSSFCellStyle> styleMap,
                           Map<String, Short> formatMap, CreationHelper createHelper, CellConfiguration c,
                           Cell cell, Map<Long, BorderInfoCellConfiguration.Value> border, Map<Integer, Font> fontMap) {

        // 取单元格边框信息
        var key = CellKeys.key(c.r, c.c);
        var borderInfoCfg = border.get(key);
        // The border entry is part of the hash, so two cells that differ only in their borders get
        // separate styles.
        var styleHash = c.vObj.styleHashCode(borderInfoCfg);
        var style = styleMap.get(styleHash);

        // 样式缓存未命中时新建
        if (style == null) {
            // The new style is cached before it is filled in; it is the same object that gets
            // configured below, so later cells with this hash receive the finished style.
            style = workbook.createCellStyle();

            // 缓存新样式
            styleMap.put(styleHash, style);

            // 设置自定义数据格式
            if (c.vObj.ct != null && c.vObj.ct.fa != null && !c.vObj.ct.fa.isEmpty()) {
                short formatIndex;

                // formatMap avoids asking the workbook again for a format string already seen; the
                // stored index is the one POI returned for that string.
                if (formatMap.containsKey(c.vObj.ct.fa)) {
                    formatIndex = formatMap.get(c.vObj.ct.fa);
                } else {
                    formatIndex = createHelper.createDataFormat().getFormat(c.vObj.ct.fa);
                    formatMap.put(c.vObj.ct.fa, formatIndex);
                }

                style.setDataFormat(formatIndex);
            }

            // 单元格背景色
            var backgroundColor = ColorResolver.resolve(c.vObj.bg, colorMap);
            if (backgroundColor != null) {
                style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
                style.setFillForegroundColor(backgroundColor);
            }

            // 字体应用
            var font = FontResolver.getOrCreateFont(workbook, colorMap, c.vObj, fontMap);
            // The font comes from the shared fontMap, so many styles can point at one font.
            style.setFont(font);

            // 水平对齐
            var alignment = c.vObj.ht == null || c.vObj.ht == 1 ? HorizontalAlignment.LEFT
                    : (c.vObj.ht == 2 ? HorizontalAlignment.RIGHT : HorizontalAlignment.CENTER);
            // ht maps null or 1 to LEFT, 2 to RIGHT, and any other value, including 0, to CENTER.
            style.setAlignment(alignment);

            // 垂直对齐
            var vAlignment = c.vObj.vt == null ? VerticalAlignment.CENTER : (c.vObj.vt == 1
                    ? VerticalAlignment.TOP : (c.vObj.vt == 2 ? VerticalAlignment.BOTTOM : VerticalAlignment.CENTER));
            // vt maps 1 to TOP, 2 to BOTTOM, and null or any other value to CENTER.
            style.setVerticalAlignment(vAlignment);

            // 引号前缀：为 true 时按文本显示
            style.setQuotePrefixed(c.vObj.qp != null && c.vObj.qp == 1);

            // 文本旋转角度
            if (c.vObj.tr != null && c.vObj.tr != 0) {
                try {
                    // tr is an index into TEXT_ROTATIONS, not an angle itself; a tr of 0 is
                    // skipped, so the style keeps no rotation.
                    style.setRotation(CellValueConfigurationBase.TEXT_ROTATIONS[c.vObj.tr]);
                } catch (Exception e) {
                    // 超出旋转角度范围时忽略
                }
            }

            // 文本折行
            style.setWrapText(c.vObj.tb == 2);

            // 文本溢出时自动缩小字体填充
            style.setShrinkToFit(c.vObj.tb == 0);

            // 应用各边边框
            if (borderInfoCfg != null) {
                // Only sides present in the border entry are set; the other sides keep the new
                // style's defaults.
                if (borderInfoCfg.t != null)
                    applyBorder(style, borderInfoCfg.t.style, XSSFCellBorder.BorderSide.TOP, borderInfoCfg.t.color, colorMap);
                if (borderInfoCfg.l != null)
                    applyBorder(style, borderInfoCfg.l.style, XSSFCellBorder.BorderSide.LEFT, borderInfoCfg.l.color, colorMap);
                if (borderInfoCfg.r != null)
                    applyBorder(style, borderInfoCfg.r.style, XSSFCellBorder.BorderSide.RIGHT, borderInfoCfg.r.color, colorMap);
                if (borderInfoCfg.b != null)
                    applyBorder(style, borderInfoCfg.b.style, XSSFCellBorder.BorderSide.BOTTOM, borderInfoCfg.b.color, colorMap);
            }
        }

        // 将样式应用到单元格
        cell.setCellStyle(style);
    }

    // 应用单个边框
    // 参数：style 样式，s 边框样式编号，b 边框侧，color 颜色，map 索引色映射
    private static void applyBorder(XSSFCellStyle style, short s, XSSFCellBorder.BorderSide b, String color, IndexedColorMap map) {
        try {
            // s is an index into convertMap that gives the POI border style. If that lookup or the
            // color call throws, the side keeps whatever was already set on it.
            var st = BorderInfoConfiguration.convertMap[s];
            switch (b) {
                case TOP -> style.setBorderTop(st);
                case LEFT -> style.setBorderLeft(st);
                case RIGHT -> style.setBorderRight(st);
                case BOTTOM -> style.setBorderBottom(st);
            }
            style.setBorderColor(b, ColorResolver.resolve(color, map));
        } catch (Exception e) {
            // 边框转换异常时忽略
        }
    }
}
