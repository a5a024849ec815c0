/*
 * Expands each data validation of a sheet into one DataVerification per cell, keyed "row_col" in
 * read order. A later region covering the same cell replaces the earlier entry. entry() maps the
 * constraint's type, formulas and operator back to model names through the lookup tables imported
 * from the writer. It returns null for types it cannot express, and the result is null when no
 * entry is made.
 */
package reader;

import static app.sheets.DataVerificationWriter.*;

import io.belmezo.model.DataVerification;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.DataValidationConstraint.ValidationType;
import org.apache.poi.xssf.usermodel.XSSFDataValidation;
import org.apache.poi.xssf.usermodel.XSSFSheet;

// 数据验证读取：按区域展开为 "r_c" 条目
public class DataVerificationReader {

    /**
     * Matches a function call whose first argument is a quoted string and whose second is a cell
     * reference, with an optional nested SEARCH(. Group 1 is the call prefix and group 2 the
     * quoted text. For example, ISNUMBER(SEARCH("ab",A1)) gives ISNUMBER(SEARCH( and "ab".
     */
    private static final Pattern TEXT_FORMULA = Pattern.compile("([A-Z]+\\((?:SEARCH\\()?)(\".*\"),[$A-Z0-9]+\\)+");

    static Map<String, DataVerification> read(XSSFSheet sheet) {
        var map = new LinkedHashMap<String, DataVerification>();
        for (var dv : sheet.getDataValidations())
            for (var a : dv.getRegions().getCellRangeAddresses()) {
                // Whole columns stop at the last row in use.
                var last = a.getLastRow() == SpreadsheetVersion.EXCEL2007.getLastRowIndex() ? Math.max(a.getFirstRow(), sheet.getLastRowNum()) : a.getLastRow();
                for (var r = a.getFirstRow(); r <= last; ++r)
                    for (var c = a.getFirstColumn(); c <= a.getLastColumn(); ++c) {
                        var d = entry(sheet, dv, r, c);
                        if (d != null)
                            map.put(r + "_" + c, d);
                    }
            }
        return map.isEmpty() ? null : map;
    }

    // 无对应类型为 null
    private static DataVerification entry(XSSFSheet sheet, XSSFDataValidation dv, int r, int c) {
        var k = dv.getValidationConstraint();
        var f1 = k.getFormula1();
        var blank = dv.getEmptyCellAllowed();
        var d = new DataVerification();
        d.value1 = f1;
        d.value2 = k.getFormula2();
        // type2 starts as the operator name from OPS; the list, date and formula cases replace it.
        d.type2 = OPS.get(k.getOperator());
        switch (k.getValidationType()) {
            case ValidationType.LIST -> {
                // Only a formula that starts with a quote is an inline list. Splitting with limit
                // -1 keeps empty items, so "a," gives two items.
                var p = f1.startsWith("\"") ? unquote(f1).split(",", -1) : null;
                // An inline list of exactly two items that does not allow blanks reads as a
                // checkbox, with the items as value1 and value2.
                var box = !blank && p != null && p.length == 2;
                d.type = box ? "checkbox" : "dropdown";
                d.type2 = box ? null : false;
                d.value1 = p == null ? f1 : box ? p[0] : unquote(f1);
                if (box) {
                    d.value2 = p[1];
                    // 勾选：单元格文本为 value1
                    var cell = sheet.getRow(r) == null ? null : sheet.getRow(r).getCell(c);
                    d.checked = cell != null && cell.getCellType() == CellType.STRING && p[0].equals(cell.getStringCellValue());
                }
            }
            // Decimal splits on whether blanks are allowed: allowed reads as number, otherwise
            // number_decimal.
            case ValidationType.DECIMAL -> d.type = blank ? "number" : "number_decimal";
            case ValidationType.INTEGER -> d.type = "number_integer";
            case ValidationType.TEXT_LENGTH -> d.type = "text_length";
            case ValidationType.DATE -> {
                d.type = "date";
                d.type2 = DATE_OPS.get(k.getOperator());
                d.value1 = date(f1);
                d.value2 = date(d.value2);
            }
            case ValidationType.FORMULA -> {
                var m = TEXT_FORMULA.matcher(f1);
                // A formula that fails the pattern, or whose prefix is not in TEXT_FNS, gives no
                // entry. The prefix's index in TEXT_FNS picks the operator from TEXT_OPS.
                var i = m.matches() ? TEXT_FNS.indexOf(m.group(1)) : -1;
                if (i < 0)
                    return null;
                d.type = "text_content";
                d.type2 = TEXT_OPS.get(i);
                d.value1 = unquote(m.group(2));
            }
            default -> {
                return null;
            }
        }
        // Input is prohibited only when the error box is shown with the stop style.
        d.prohibitInput = dv.getShowErrorBox() && dv.getErrorStyle() == DataValidation.ErrorStyle.STOP;
        d.hintShow = dv.getShowPromptBox();
        d.hintText = dv.getPromptBoxText();
        return d;
    }

    // DATEVALUE("...") → 原文，序列号 → yyyy-MM-dd
    private static String date(String f) {
        // substring(10, length - 1) strips DATEVALUE( and the closing parenthesis before
        // unquoting.
        return f == null ? null : f.startsWith("DATEVALUE(") ? unquote(f.substring(10, f.length() - 1))
                : f.matches("[\\d.]+") ? DateUtil.getLocalDateTime(Double.parseDouble(f)).toLocalDate().toString() : f;
    }

    static String unquote(String s) {
        // Drops the first and last characters and collapses doubled quotes, so the string needs at
        // least two characters.
        return s.substring(1, s.length() - 1).replace("\"\"", "\"");
    }
}
