/*
 * Turns each alternate-format entry into an Excel table over its range, with optional header and
 * totals rows and an optional custom table style. write returns a map from cell key to ColumnEntry
 * for each header-row and totals-row cell; SheetWriter passes it to cell writing, so the tables
 * must exist before the cells. When format is set, a table style named after the table gets
 * header, first-stripe, second-stripe and total elements for the parts that are present. Each
 * element uses its own differential format registered in the workbook styles.
 */
package app.sheets;

import app.util.CellKeys;

import io.belmezo.model.LuckysheetAlternateformatSave;
import io.belmezo.model.LuckysheetAlternateformatSaveModelCustom;

import support.ColorResolver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.util.AreaReference;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.model.StylesTable;
import org.apache.poi.xssf.usermodel.IndexedColorMap;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTDxf;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTTableColumn;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTTableStyle;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.STPatternType;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.STTableStyleType;

// 表格（交替颜色区域）写入：建表、表样式、表头/总计行列映射
public class TableColumns {

    // 表头或总计行单元格对应的表格列
    public static class ColumnEntry {
        boolean header;           // true 表头行，false 总计行
        /**
         * The table column that holds this cell.
         */
        CTTableColumn column;

        ColumnEntry(boolean header, CTTableColumn column) {
            this.header = header;
            this.column = column;
        }
    }

    // 每个 luckysheet_alternateformat_save 条目建一张表
    // 返回：CellKeys.key → 表头行/总计行单元格的列
    static Map<Long, ColumnEntry> write(XSSFSheet sheet, List<LuckysheetAlternateformatSave> list, IndexedColorMap map) {
        // A null list yields an empty map, and the tables are skipped.
        var columnMap = new HashMap<Long, ColumnEntry>();
        if (list == null)
            return columnMap;

        for (var cfg : list) {
            // cellrange is read without a null check, so each entry must carry one; a range that
            // does not resolve skips the entry.
            var range = cfg.cellrange.cellRangeAddress();
            if (range == null)
                continue;
            // The area reference uses the workbook's own spreadsheet version limits.
            var table = sheet.createTable(new AreaReference(new CellReference(range.getFirstRow(), range.getFirstColumn()),
                    new CellReference(range.getLastRow(), range.getLastColumn()), sheet.getWorkbook().getSpreadsheetVersion()));
            // Name and display name are only overridden when given; otherwise the values from
            // createTable stay.
            if (cfg.name != null)
                table.setName(cfg.name);
            if (cfg.displayName != null)
                table.setDisplayName(cfg.displayName);

            var ct = table.getCTTable();
            // Without a header row the count is set to 0, so the first range row is treated as
            // data.
            ct.setHeaderRowCount(cfg.hasRowHeader ? 1 : 0);
            if (cfg.hasRowFooter)
                ct.setTotalsRowCount(1);

            // 表头/总计行列映射
            var columns = ct.getTableColumns().getTableColumnArray();
            // Column i is taken to be sheet column firstColumn + i. For B2:D10 with header and
            // footer, B2, C2 and D2 map to header entries and B10, C10 and D10 to total entries.
            for (var i = 0; i < columns.length; ++i) {
                var col = range.getFirstColumn() + i;
                if (cfg.hasRowHeader)
                    columnMap.put(CellKeys.key(range.getFirstRow(), col), new ColumnEntry(true, columns[i]));
                if (cfg.hasRowFooter)
                    columnMap.put(CellKeys.key(range.getLastRow(), col), new ColumnEntry(false, columns[i]));
            }

            // 表自身样式：head/one/two/foot 的字色与底色
            if (cfg.format != null) {
                var stylesheet = sheet.getWorkbook().getStylesSource();
                // The tableStyles element is created on first use and shared by all tables in the
                // workbook.
                var styles = stylesheet.getCTStylesheet().isSetTableStyles() ? stylesheet.getCTStylesheet().getTableStyles()
                        : stylesheet.getCTStylesheet().addNewTableStyles();
                var style = styles.addNewTableStyle();
                // The style is named after the table, so Table1 gets Table1Style.
                style.setName(table.getName() + "Style");
                style.setPivot(false);
                // addElement skips any part that is null, so a style can have fewer than four
                // elements.
                addElement(stylesheet, style, STTableStyleType.HEADER_ROW, cfg.format.head, map);
                addElement(stylesheet, style, STTableStyleType.FIRST_ROW_STRIPE, cfg.format.one, map);
                addElement(stylesheet, style, STTableStyleType.SECOND_ROW_STRIPE, cfg.format.two, map);
                addElement(stylesheet, style, STTableStyleType.TOTAL_ROW, cfg.format.foot, map);
                // The count attributes are set to match the number of elements actually present.
                style.setCount(style.sizeOfTableStyleElementArray());
                styles.setCount(styles.sizeOfTableStyleArray());

                var info = ct.isSetTableStyleInfo() ? ct.getTableStyleInfo() : ct.addNewTableStyleInfo();
                info.setName(style.getName());
                // Row stripes are turned on so the one and two stripe colours show.
                info.setShowRowStripes(true);
            }
        }
        return columnMap;
    }

    // 一个表样式元素：dxf 中字色 fc、底色 bc
    private static void addElement(StylesTable stylesheet, CTTableStyle style, STTableStyleType.Enum type,
                                   LuckysheetAlternateformatSaveModelCustom.FcBc fcBc, IndexedColorMap map) {
        // A missing part adds no element to the style.
        if (fcBc == null)
            return;
        var dxf = CTDxf.Factory.newInstance();
        var fc = ColorResolver.resolve(fcBc.fc, map);
        if (fc != null)
            dxf.addNewFont().addNewColor().setRgb(fc.getARGB());
        var bc = ColorResolver.resolve(fcBc.bc, map);
        // The background colour becomes a solid pattern fill.
        if (bc != null) {
            var fill = dxf.addNewFill().addNewPatternFill();
            fill.setPatternType(STPatternType.SOLID);
            fill.addNewBgColor().setRgb(bc.getARGB());
        }
        var element = style.addNewTableStyleElement();
        element.setType(type);
        // putDxf returns the new count, so subtracting one gives this dxf's index.
        element.setDxfId(stylesheet.putDxf(dxf) - 1);
    }
}
