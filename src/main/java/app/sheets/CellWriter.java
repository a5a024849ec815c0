/*
 * Writes one configured cell into a POI row. It picks a cell type from the value configuration and
 * writes the value, then applies a cached style through StyleWriter and queues any annotation for
 * CommentWriter. A formula, when present and accepted by POI, creates the cell first, and each
 * later write reuses that same cell. When the cell key is in the table column map, header cells
 * rename the column and other cells feed its totals row formula or label. Sparkline cells are only
 * collected here and then written as text.
 */
package app.sheets;

import app.util.CellKeys;

import io.belmezo.model.BorderInfoCellConfiguration;
import io.belmezo.model.CellConfiguration;
import io.belmezo.model.CellValueConfiguration;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.IndexedColorMap;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.STTotalsRowFunction;

// 单元格写入：按类型写值、表格列联动、批注登记
public class CellWriter {

    // 在指定行创建并初始化单元格（值 + 样式 + 可能的批注）
    // 参数：workbook、colorMap、基础缓存、createHelper、c 单元格配置、row 所在行、border 边框信息、fontMap、commentList 批注收集、width/height 宽高、columnMap 表格列配置、sparklineCells 迷你图单元格收集器
    static void writeCell(XSSFWorkbook workbook, IndexedColorMap colorMap, Map<Long, XSSFCellStyle> styleMap,
                           Map<String, Short> formatMap, CreationHelper createHelper, CellConfiguration c,
                           Row row, Map<Long, BorderInfoCellConfiguration.Value> border, Map<Integer, Font> fontMap,
                           List<CommentWriter.CommentEntry> commentList, float width, float height,
                           Map<Long, TableColumns.ColumnEntry> columnMap, List<CellConfiguration> sparklineCells) {

        // 单元格无值配置直接跳过
        if (c.vObj == null)
            return;

        Cell formulaCell = null;    // 公式单元格
        Cell cell = null;           // 最终写入的单元格
        // The same long key is computed in StyleWriter to look up this cell's border entry, and it
        // is also the lookup key in columnMap.
        var key = CellKeys.key(c.r, c.c);
        // Rich text counts as a value even when v is null, so an inlineStr cell with runs but no v
        // still reaches the type switch instead of being written blank.
        var hasRichText = c.vObj.ct != null && CellValueConfiguration.TType.inlineStr.equals(c.vObj.ct.t);

        // 迷你图单元格，延迟处理
        if (c.vObj.spl != null) {
            // Sparkline cells are collected for later and skip formula and type handling. The
            // fallback below still writes v as text.
            sparklineCells.add(c);
        } else {
            // 设置公式
            if (c.vObj.f != null && !c.vObj.f.isEmpty()) {
                try {
                    formulaCell = row.createCell(c.c, CellType.FORMULA);
                    // POI's setCellFormula expects the formula without a leading '=', so
                    // "=SUM(A1:A3)" is stored as "SUM(A1:A3)". The same stripped text becomes the
                    // totals row formula.
                    var f = c.vObj.f.startsWith("=") ? c.vObj.f.substring(1) : c.vObj.f;
                    formulaCell.setCellFormula(f);

                    // 表格列总计行联动
                    if (columnMap.containsKey(key)) {
                        var column = columnMap.get(key);
                        // Only non-header cells of a table column set the totals row function and
                        // formula; a header cell with a formula leaves the totals row untouched.
                        if (!column.header) {
                            column.column.setTotalsRowFunction(STTotalsRowFunction.CUSTOM);
                            column.column.addNewTotalsRowFormula().setStringValue(f);
                        }
                    }
                } catch (Exception e) {
                    // When POI rejects the formula, the value is written as if there were no
                    // formula, and the later createCell at this column replaces the cell made
                    // above.
                    formulaCell = null;
                }
            }

            // 无值且非富文本时写空白，否则按值类型分派写入
            if (c.vObj.v == null && !hasRichText) {
                // getOrCreateCell returns the formula cell when there is one, so the BLANK type
                // here only applies to a newly created cell.
                cell = getOrCreateCell(row, formulaCell, c.c, CellType.BLANK);
                cell.setBlank();
            } else {
                // A non-null value on a non-header cell in columnMap becomes the totals row label
                // and is written as a string, which leaves cell set and skips the type switch.
                // Header cells fall through so the switch can rename the column from the value.
                if (c.vObj.v != null && columnMap.containsKey(key)) {

                    // 表格列写入总计行标签
                    var column = columnMap.get(key);
                    var vStr = c.vObj.v.toString();
                    if (!column.header) {
                        column.column.setTotalsRowLabel(vStr);
                        cell = getOrCreateCell(row, formulaCell, c.c, CellType.STRING);
                        cell.setCellValue(vStr);
                    }
                }

                // 按 TType 分派具体写入
                if (cell == null && c.vObj.ct != null && c.vObj.ct.t != null) {
                    switch (c.vObj.ct.t) {
                        case n:      // 数字
                            cell = getOrCreateCell(row, formulaCell, c.c, CellType.NUMERIC);
                            var numVal = toDouble(c.vObj.v);
                            if (numVal != null) {
                                applyTableName(numVal, key, columnMap);
                                cell.setCellValue(numVal);
                            }
                            break;

                        case b:      // 布尔
                            cell = getOrCreateCell(row, formulaCell, c.c, CellType.BOOLEAN);
                            // Boolean.parseBoolean ignores case, so "TRUE" and "true" give true
                            // and any other text, such as "1" or "yes", gives false.
                            var bValue = c.vObj.v instanceof Boolean ? (Boolean) c.vObj.v
                                    : Boolean.parseBoolean(c.vObj.v.toString());
                            applyTableName(bValue, key, columnMap);
                            cell.setCellValue(bValue);
                            break;

                        case d:      // 日期（支持数字序列值 + 字符串）
                            // Numbers are read as Excel date serials, whose fractional part is the
                            // time of day, so adding 0.5 to a serial adds twelve hours.
                            Date dResult = null;
                            if (c.vObj.v instanceof Double)
                                dResult = DateUtil.getJavaDate((Double) c.vObj.v);
                            else if (c.vObj.v instanceof Float)
                                dResult = DateUtil.getJavaDate((Float) c.vObj.v);
                            else if (c.vObj.v instanceof Integer)
                                dResult = DateUtil.getJavaDate((Integer) c.vObj.v);
                            else if (c.vObj.v instanceof Short)
                                dResult = DateUtil.getJavaDate((Short) c.vObj.v);
                            else if (c.vObj.v instanceof Long)
                                dResult = DateUtil.getJavaDate((Long) c.vObj.v);
                            else if (c.vObj.v instanceof Byte)
                                dResult = DateUtil.getJavaDate((Byte) c.vObj.v);
                            else if (c.vObj.v instanceof String) {
                                var str = (String) c.vObj.v;
                                // A string with a dot is parsed as a fractional serial and any
                                // other string as a whole one; "45000.25" keeps a six-hour time
                                // part while "45000" is whole days.
                                dResult = DateUtil.getJavaDate(str.contains(".") ? Double.parseDouble(str) : Integer.parseInt(str));
                            }

                            // 无法得到日期时写空白
                            if (dResult == null) {
                                cell = getOrCreateCell(row, formulaCell, c.c, CellType.BLANK);
                                cell.setBlank();
                                break;
                            } else {
                                cell = getOrCreateCell(row, formulaCell, c.c, CellType.NUMERIC);
                                applyTableName(dResult, key, columnMap);
                                cell.setCellValue(dResult);
                            }
                            break;

                        case e:      // 错误值
                            cell = getOrCreateCell(row, formulaCell, c.c, CellType.ERROR);
                            // A Number is taken as the raw error byte code; any other value is
                            // looked up by its error text, such as "#DIV/0!", and converted to
                            // that FormulaError's code.
                            cell.setCellErrorValue(c.vObj.v instanceof Number ? ((Number) c.vObj.v).byteValue()
                                    : FormulaError.forString(c.vObj.v.toString()).getCode());
                            break;

                        case inlineStr:   // 富文本
                            // An empty run list leaves cell null, so the fallback writes v as
                            // text.
                            if (c.vObj.ct.s != null && !c.vObj.ct.s.isEmpty()) {
                                // The rich string starts empty and each run is appended with its
                                // own font from the shared fontMap cache, so runs with equal font
                                // settings share one Font object.
                                var richText = new XSSFRichTextString("");
                                cell = getOrCreateCell(row, formulaCell, c.c, CellType.BLANK);
                                for (var part : c.vObj.ct.s) {
                                    var runFont = FontResolver.getOrCreateFont(workbook, colorMap, part, fontMap);
                                    richText.append((String) part.v, runFont);
                                }
                                // For a header cell the column name becomes the combined text of
                                // all runs.
                                applyTableName(richText, key, columnMap);
                                cell.setCellValue(richText);
                            }
                            break;
                    }
                }
            }
        }

        // 兜底：其余类型尝试文本写入
        if (cell == null) {
            // This is reached for sparkline cells, a missing or unmatched type, and empty rich text.
            // A null value leaves the cell blank.
            cell = getOrCreateCell(row, formulaCell, c.c, CellType.STRING);
            // A null value only reaches here for sparkline cells or when rich-text runs are empty,
            // since other null values were written blank above.
            var vstr = c.vObj.v != null ? c.vObj.v.toString() : null;

            if (vstr != null) {
                // A header cell in columnMap also takes its column name from this text.
                applyTableName(vstr, key, columnMap);
                cell.setCellValue(vstr);
            } else
                cell.setBlank();
        }

        // 应用样式（委托 StyleWriter）
        StyleWriter.applyStyle(workbook, colorMap, styleMap, formatMap, createHelper, c, cell, border, fontMap);

        // 登记批注（有批注配置时）
        if (c.vObj.ps != null)
            commentList.add(new CommentWriter.CommentEntry(cell, c.vObj.ps, width, height));
    }

    // 取已有单元格或创建新单元格，优先复用已存在的公式单元格
    // 参数：row 所在行，formulaCell 公式单元格（可能为 null），col 列索引，type 单元格类型
    // 返回：可用单元格
    private static Cell getOrCreateCell(Row row, Cell formulaCell, int col, CellType type) {
        // Reusing the formula cell puts the value on the cell that holds the formula; a new cell
        // is only created when no formula was set or POI rejected it.
        return formulaCell != null ? formulaCell : row.createCell(col, type);
    }

    // 表格下登记列名称（仅表头行生效）
    // 参数：v 值，key 单元格键，columnMap 表格列映射
    private static void applyTableName(Object v, long key, Map<Long, TableColumns.ColumnEntry> columnMap) {
        if (columnMap.containsKey(key)) {
            var column = columnMap.get(key);
            // Each typed value arrives here already converted, so a numeric header value 5 names
            // the column "5.0", because it is a Double by then.
            var vStr = v.toString();
            if (column.header)
                column.column.setName(vStr);
        }
    }

    // 尝试将值转换为 Double（数字写入时使用）
    // 参数：v 源值
    // 返回：Double 值，不可转换时返回 null
    public static Double toDouble(Object v) {
        if (v == null)
            return null;

        // Boxed Java numeric types are widened to double, a String goes through Double.parseDouble
        // (so "1e3" gives 1000.0), and any other type, such as BigDecimal, gives null.
        if (v instanceof Double)
            return (Double) v;

        if (v instanceof Float)
            return (double) ((Float) v);

        if (v instanceof Integer)
            return (double) ((Integer) v);

        if (v instanceof Short)
            return (double) ((Short) v);

        if (v instanceof Long)
            return (double) ((Long) v);

        if (v instanceof Byte)
            return (double) ((Byte) v);

        if (v instanceof String)
            return Double.parseDouble((String) v);

        return null;
    }
}
