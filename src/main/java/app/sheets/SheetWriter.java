/*
 * Builds one worksheet from a SheetConfiguration in a fixed sequence: default and per-row or
 * per-column sizes and hidden flags, the border map, tables, cell data, cells that only have a
 * border, merges, comments, sparklines, freeze panes, the filter, the active cell, then
 * conditional formats, validations, images, zoom and gridlines. Sizes in the configuration are
 * pixels and are converted to points or character units. Style and number-format caches are shared
 * through the caller's maps, and the sheet is recorded in postProcessMap under its index.
 * Extension XML for sparklines and x14 conditional formats goes into extLst through addExtension.
 */
package app.sheets;

import app.util.CellKeys;

import io.belmezo.model.BorderInfoCellConfiguration;
import io.belmezo.model.BorderInfoRangeConfiguration;
import io.belmezo.model.CellConfiguration;
import io.belmezo.model.CellValueConfiguration;
import io.belmezo.model.ConfigConfiguration;
import io.belmezo.model.SheetConfiguration;
import io.belmezo.model.WorkbookConfiguration;

import support.ColorResolver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.util.CellAddress;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.util.Units;
import org.apache.poi.xssf.usermodel.IndexedColorMap;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

// 工作表写入：尺寸、边框、表格、单元格、合并、批注、迷你图、冻结、筛选、视图
public class SheetWriter {

    /**
     * Extension URI under which writeSparklines stores its sparkline groups.
     */
    public static final String SPARKLINE_URI = "{05C60535-1F16-4fd2-B633-F4F36F0B64E0}";
    /**
     * Namespace bound to the x14 prefix in the sparkline and conditional-format extension XML.
     */
    public static final String X14 = "http://schemas.microsoft.com/office/spreadsheetml/2009/9/main";
    /**
     * Namespace bound to the xm prefix for the f and sqref elements inside those extensions.
     */
    public static final String XM = "http://schemas.microsoft.com/office/excel/2006/main";

    // 写入一个工作表
    // 参数：workbook、configuration 工作簿配置、cfg 工作表配置、indexedColorMap、idx 工作表序号、styleMap/formatMap 共享缓存、creationHelper、postProcessMap 收尾信息（序号 → 工作表）、userLocale
    public static void writeSheet(XSSFWorkbook workbook, WorkbookConfiguration configuration, SheetConfiguration cfg,
                                  IndexedColorMap indexedColorMap, int idx, Map<Long, XSSFCellStyle> styleMap,
                                  Map<String, Short> formatMap, CreationHelper creationHelper,
                                  Map<Integer, XSSFSheet> postProcessMap, Locale userLocale) throws IOException {
        var sheet = workbook.createSheet(cfg.name);
        postProcessMap.put(idx, sheet);
        // A missing config is replaced by an empty one, so later checks only concern its fields.
        var config = cfg.config != null ? cfg.config : new ConfigConfiguration();

        // 标签颜色
        var tabColor = ColorResolver.resolve(cfg.color, indexedColorMap);
        if (tabColor != null)
            sheet.setTabColor(tabColor);

        // 默认行高、列宽（px），工作表未给出时取工作簿默认值
        var rowHeight = cfg.defaultRowHeight > 0 ? cfg.defaultRowHeight : configuration.default_row_height;
        var colWidth = cfg.defaultColWidth > 0 ? cfg.defaultColWidth : configuration.default_col_width;
        // Pixels become points at 96 dpi, so 20 px is 15 pt.
        sheet.setDefaultRowHeightInPoints((float) Units.pixelToPoints(rowHeight));
        // defaultColWidth is stored in characters, so the px value is divided by
        // DEFAULT_CHARACTER_WIDTH.
        sheet.getCTWorksheet().getSheetFormatPr().setDefaultColWidth(colWidth / Units.DEFAULT_CHARACTER_WIDTH);

        // 行高、列宽、隐藏行列
        if (config.rowlen != null)
            config.rowlen.forEach((r, px) -> row(sheet, r).setHeightInPoints((float) Units.pixelToPoints(px)));
        if (config.rowhidden != null)
            config.rowhidden.keySet().forEach(r -> row(sheet, r).setZeroHeight(true));
        // setColumnWidth takes 1/256 character units: 100 px becomes round(100 / 7.0017 * 256) =
        // 3656.
        if (config.columnlen != null)
            config.columnlen.forEach((c, px) -> sheet.setColumnWidth(c, Math.round(px / Units.DEFAULT_CHARACTER_WIDTH * 256)));
        if (config.colhidden != null)
            config.colhidden.keySet().forEach(c -> sheet.setColumnHidden(c, true));

        // 边框表：单元格条目原样，区域条目按 borderType 展开
        var border = borderMap(config);

        // 表格先于单元格
        var columnMap = TableColumns.write(sheet, cfg.luckysheet_alternateformat_save, indexedColorMap);

        // 单元格
        Map<Integer, Font> fontMap = new HashMap<>();
        List<CommentWriter.CommentEntry> commentList = new ArrayList<>();
        List<CellConfiguration> sparklineCells = new ArrayList<>();
        // Keys of cells that got a value, so the border pass below leaves them alone.
        var written = new HashSet<Long>();
        if (cfg.celldata != null) {
            for (var c : cfg.celldata) {
                // A bare string v is a General text value.
                if (c.vObj == null && c.vStr != null) {
                    c.vObj = new CellValueConfiguration();
                    c.vObj.v = c.vStr;
                }
                // The cell's column width and row height in px, from the overrides or else the
                // defaults above.
                var width = config.columnlen != null ? config.columnlen.getOrDefault(c.c, colWidth) : colWidth;
                var height = config.rowlen != null ? config.rowlen.getOrDefault(c.r, rowHeight) : rowHeight;
                CellWriter.writeCell(workbook, indexedColorMap, styleMap, formatMap, creationHelper, c, row(sheet, c.r),
                        border, fontMap, commentList, width, height, columnMap, sparklineCells);
                // Cells without any value are not recorded, so the border pass below also styles
                // them.
                if (c.vObj != null)
                    written.add(CellKeys.key(c.r, c.c));
            }
        }

        // 无单元格数据的边框单元格也写边框
        for (var b : border.values()) {
            if (!written.contains(CellKeys.key(b.row_index, b.col_index))) {
                var c = new CellConfiguration();
                c.r = b.row_index;
                c.c = b.col_index;
                c.vObj = new CellValueConfiguration();
                var r = row(sheet, c.r);
                var cell = r.getCell(c.c) != null ? r.getCell(c.c) : r.createCell(c.c);
                StyleWriter.applyStyle(workbook, indexedColorMap, styleMap, formatMap, creationHelper, c, cell, border, fontMap);
            }
        }

        // 合并单元格
        if (config.merge != null)
            for (var m : config.merge.values())
                if (m.rs > 1 || m.cs > 1)
                    sheet.addMergedRegion(new CellRangeAddress(m.r, m.r + m.rs - 1, m.c, m.c + m.cs - 1));

        // 批注
        if (!commentList.isEmpty())
            CommentWriter.addComments(configuration, creationHelper, commentList, sheet.createDrawingPatriarch());

        // 迷你图
        writeSparklines(sheet, sparklineCells);

        // 冻结
        if (cfg.frozen != null && cfg.frozen.type != null) {
            // Focus indices are zero-based, so the +1 freezes through the focus row: a row_focus
            // of 2 splits at row 3 and freezes rows 0 to 2.
            var focus = cfg.frozen.range;
            var r = focus != null && focus.row_focus != null ? focus.row_focus + 1 : 0;
            var c = focus != null && focus.column_focus != null ? focus.column_focus + 1 : 0;
            // row, column and both always freeze just the first row, column or both; unknown types
            // freeze nothing.
            switch (cfg.frozen.type) {
                case "row" -> sheet.createFreezePane(0, 1);
                case "column" -> sheet.createFreezePane(1, 0);
                case "both" -> sheet.createFreezePane(1, 1);
                case "rangeRow" -> sheet.createFreezePane(0, r);
                case "rangeColumn" -> sheet.createFreezePane(c, 0);
                case "rangeBoth" -> sheet.createFreezePane(c, r);
                default -> { }
            }
        }

        // 自动筛选
        if (cfg.filter_select != null && cfg.filter_select.cellRangeAddress() != null)
            sheet.setAutoFilter(cfg.filter_select.cellRangeAddress());

        // 活动单元格
        if (cfg.luckysheet_select_save != null && !cfg.luckysheet_select_save.isEmpty()) {
            // Only the first selection sets the active cell, and only when both focus indices are
            // present.
            var s = cfg.luckysheet_select_save.get(0);
            if (s.row_focus != null && s.column_focus != null)
                sheet.setActiveCell(new CellAddress(s.row_focus, s.column_focus));
        }

        // 条件格式、数据验证、图片
        ConditionFormatWriter.write(sheet, cfg.luckysheet_conditionformat_save, indexedColorMap);
        DataVerificationWriter.write(sheet, cfg.dataVerification);
        ImageWriter.write(sheet, cfg.images);

        // 缩放、网格线
        sheet.setZoom((int) Math.round(cfg.zoomRatio * 100));
        // Gridlines are hidden only when showGridLines is exactly 0.
        sheet.setDisplayGridlines(cfg.showGridLines != 0);
    }

    // 取已有行或新建
    private static XSSFRow row(XSSFSheet sheet, int r) {
        var row = sheet.getRow(r);
        return row != null ? row : sheet.createRow(r);
    }

    // 边框表：单元格键 → 四边
    static Map<Long, BorderInfoCellConfiguration.Value> borderMap(ConfigConfiguration config) {
        // A later entry for the same cell overwrites an earlier cell entry, while range entries
        // change sides in place.
        var map = new HashMap<Long, BorderInfoCellConfiguration.Value>();
        if (config.borderInfo == null)
            return map;
        for (var info : config.borderInfo) {
            // A cell entry replaces the whole side set of its cell, including sides set by earlier
            // ranges.
            if (info instanceof BorderInfoCellConfiguration cell && cell.value != null) {
                map.put(CellKeys.key(cell.value.row_index, cell.value.col_index), cell.value);
            } else if (info instanceof BorderInfoRangeConfiguration range && range.range != null) {
                // Each range is expanded cell by cell, so a large range adds one map entry per
                // bordered cell.
                for (var cr : range.range) {
                    var a = cr.cellRangeAddress();
                    if (a == null)
                        continue;
                    for (var r = a.getFirstRow(); r <= a.getLastRow(); ++r)
                        for (var c = a.getFirstColumn(); c <= a.getLastColumn(); ++c)
                            applyRangeBorder(map, range, r, c, a);
                }
            }
        }
        return map;
    }

    // 区域边框落到一个单元格
    private static void applyRangeBorder(Map<Long, BorderInfoCellConfiguration.Value> map, BorderInfoRangeConfiguration range,
                                         int r, int c, CellRangeAddress a) {
        var key = CellKeys.key(r, c);
        // BORDER_NONE removes every side of each cell in the range, including sides from earlier
        // cell entries.
        if (range.borderType == BorderInfoRangeConfiguration.BorderType.BORDER_NONE) {
            map.remove(key);
            return;
        }
        var top = r == a.getFirstRow();
        var bottom = r == a.getLastRow();
        var left = c == a.getFirstColumn();
        var right = c == a.getLastColumn();
        boolean l = false, rt = false, t = false, b = false;
        // For BORDER_INSIDE on B2:C3, B2 gets right and bottom, C2 only bottom, B3 only right and
        // C3 nothing. BORDER_OUTSIDE sets only the edges that lie on the range border.
        switch (range.borderType) {
            case BORDER_ALL -> l = rt = t = b = true;
            case BORDER_OUTSIDE -> { l = left; rt = right; t = top; b = bottom; }
            case BORDER_INSIDE -> { rt = !right; b = !bottom; }
            case BORDER_HORIZONTAL -> b = !bottom;
            case BORDER_VERTICAL -> rt = !right;
            case BORDER_LEFT -> l = left;
            case BORDER_RIGHT -> rt = right;
            case BORDER_TOP -> t = top;
            case BORDER_BOTTOM -> b = bottom;
            default -> { }
        }
        // Cells that get no side are not added to the map.
        if (!(l || rt || t || b))
            return;
        // The cell's existing entry is reused, so sides not set here keep earlier values.
        var value = map.computeIfAbsent(key, k -> {
            var v = new BorderInfoCellConfiguration.Value();
            v.row_index = r;
            v.col_index = c;
            return v;
        });
        // A single Border object is shared by every side chosen for this cell.
        var side = new BorderInfoCellConfiguration.Border();
        side.style = range.style;
        side.color = range.color;
        if (l) value.l = side;
        if (rt) value.r = side;
        if (t) value.t = side;
        if (b) value.b = side;
    }

    // 迷你图：每个单元格一组，写入工作表 x14 扩展
    private static void writeSparklines(XSSFSheet sheet, List<CellConfiguration> sparklineCells) throws IOException {
        // Without sparkline cells, no extension is added at all.
        if (sparklineCells.isEmpty())
            return;
        var xml = new StringBuilder("<x14:sparklineGroups xmlns:x14=\"" + X14 + "\" xmlns:xm=\"" + XM + "\">");
        for (var c : sparklineCells) {
            var spl = c.vObj.spl;
            var func = spl.funcName == null ? "" : spl.funcName.toUpperCase(Locale.ROOT);
            // The chart type comes from funcName: COLUMN gives column, WINLOSS gives stacked,
            // anything else gives line.
            var type = func.contains("COLUMN") ? "column" : func.contains("WINLOSS") ? "stacked" : "line";
            // A range without a sheet name is qualified with this sheet in quotes, doubling inner
            // apostrophes: Q'1 with A1:E1 gives 'Q''1'!A1:E1.
            var range = spl.rangeTxt == null ? "" : spl.rangeTxt.contains("!") ? spl.rangeTxt
                    : "'" + sheet.getSheetName().replace("'", "''") + "'!" + spl.rangeTxt;
            // The negative, high and low markers are switched on only when their colour is given.
            xml.append("<x14:sparklineGroup type=\"").append(type).append('"')
                    .append(spl.negBarColor != null ? " negative=\"1\"" : "")
                    .append(spl.maxSpotColor != null ? " high=\"1\"" : "")
                    .append(spl.minSpotColor != null ? " low=\"1\"" : "").append('>');
            // Line charts take lineColor as the series colour, the others take barColor.
            color(xml, "colorSeries", "line".equals(type) ? spl.lineColor : spl.barColor);
            color(xml, "colorNegative", spl.negBarColor);
            color(xml, "colorHigh", spl.maxSpotColor);
            color(xml, "colorLow", spl.minSpotColor);
            // Each group holds one sparkline drawn in the cell that configured it.
            xml.append("<x14:sparklines><x14:sparkline><xm:f>").append(escape(range)).append("</xm:f><xm:sqref>")
                    .append(new CellAddress(c.r, c.c).formatAsString())
                    .append("</xm:sqref></x14:sparkline></x14:sparklines></x14:sparklineGroup>");
        }
        addExtension(sheet, SPARKLINE_URI, xml.append("</x14:sparklineGroups>").toString());
    }

    private static void color(StringBuilder xml, String name, String color) {
        // No indexed colour map is passed here, unlike the other colour lookups.
        var c = ColorResolver.resolve(color, null);
        if (c != null)
            xml.append("<x14:").append(name).append(" rgb=\"").append(c.getARGBHex()).append("\"/>");
    }

    /**
     * Only the characters that matter in element text are escaped; the result is only written as
     * element content.
     */
    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // 在工作表 extLst 中加入一个扩展（uri + xml 根元素）
    static void addExtension(XSSFSheet sheet, String uri, String xml) throws IOException {
        var ws = sheet.getCTWorksheet();
        // extLst is created on first use, and each call appends a separate ext element.
        var ext = (ws.isSetExtLst() ? ws.getExtLst() : ws.addNewExtLst()).addNewExt();
        ext.setUri(uri);
        // The cursors copy the parsed root element, not the document wrapper, to the end of the
        // ext element.
        try (var src = XmlObject.Factory.parse(xml).newCursor(); var dst = ext.newCursor()) {
            src.toFirstContentToken();
            dst.toEndToken();
            src.copyXml(dst);
        } catch (XmlException e) {
            // Malformed extension XML is reported as an IOException.
            throw new IOException(e);
        }
    }
}
