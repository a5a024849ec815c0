/*
 * Writes Luckysheet-style data verification rules as POI data validations. Map keys are
 * "row_column" strings. write groups the cells whose rules serialise to the same JSON through
 * ColorResolver.mapper, so each distinct rule becomes one validation that covers all of its cells
 * in address order. constraint turns one rule into a POI constraint through the operator lists and
 * uses the group's first cell as the anchor for custom formulas.
 */
package app.sheets;

import io.belmezo.model.DataVerification;

import support.ColorResolver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.DataValidationConstraint.ValidationType;
import org.apache.poi.ss.util.CellAddress;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.usermodel.XSSFSheet;

// 数据验证写入
// allowBlank="0" tells checkbox and number_decimal from dropdown and number (same XLSX types).
public class DataVerificationWriter {

    // 下标即 POI 的 OperatorType
    public static final List<String> OPS = List.of("bw", "nb", "eq", "ne", "gt", "lt", "gte", "lte"),
            DATE_OPS = List.of("bw", "nb", "eq", "ne", "af", "bf", "nbf", "naf"),
            TEXT_OPS = List.of("include", "exclude", "equal"),
            TEXT_FNS = List.of("ISNUMBER(SEARCH(", "ISERROR(SEARCH(", "EXACT(");

    /**
     * Entries without a type are ignored. A key is split on _ into row and then column, so 3_1 is
     * cell B4.
     */
    static void write(XSSFSheet sheet, Map<String, DataVerification> map) {
        if (map == null)
            return;
        // 同规则的单元格合为一条（有序：自定义公式相对首格）
        var groups = new LinkedHashMap<String, TreeMap<CellAddress, DataVerification>>();
        map.forEach((k, d) -> {
            var rc = k.split("_");
            if (d.type != null)
                groups.computeIfAbsent(ColorResolver.mapper.valueToTree(d).toString(), x -> new TreeMap<>())
                        .put(new CellAddress(Integer.parseInt(rc[0]), Integer.parseInt(rc[1])), d);
        });
        var h = sheet.getDataValidationHelper();
        groups.values().forEach(cells -> {
            // The lowest address supplies both the rule and the anchor; every entry in the group
            // serialises to the same JSON.
            var d = cells.firstEntry().getValue();
            var k = constraint(h, d, cells.firstKey().formatAsString());
            // A rule with no constraint means the whole group is not written.
            if (k == null)
                return;
            var list = new CellRangeAddressList();
            // Each cell is added as its own one-cell range; neighbouring cells are not joined into
            // larger ranges.
            cells.keySet().forEach(a -> list.addCellRangeAddress(a.getRow(), a.getColumn(), a.getRow(), a.getColumn()));
            var dv = h.createValidation(k, list);
            dv.setEmptyCellAllowed(!d.type.equals("checkbox") && !d.type.equals("number_decimal"));
            // 禁止输入 → 停止，否则仅提示
            dv.setErrorStyle(d.prohibitInput ? DataValidation.ErrorStyle.STOP : DataValidation.ErrorStyle.INFO);
            dv.setShowErrorBox(true);
            if (d.hintText != null)
                dv.createPromptBox(null, d.hintText);
            // The prompt flag follows hintShow even when no hint text was set.
            dv.setShowPromptBox(d.hintShow);
            sheet.addValidationData(dv);
        });
    }

    // 规则 → 约束，无对应（validity）为 null
    private static DataValidationConstraint constraint(DataValidationHelper h, DataVerification d, String cell) {
        // An empty default keeps the string tests below from ever seeing null.
        var v1 = d.value1 == null ? "" : d.value1;
        // op is the index of type2 in the list for this type, which lines up with POI OperatorType
        // for the numeric and date lists and with TEXT_FNS for text. A null or unknown type2 gives
        // -1.
        var op = (d.type.equals("date") ? DATE_OPS : d.type.equals("text_content") ? TEXT_OPS : OPS).indexOf("" + d.type2);
        // value2 is only kept for between (0) and not between (1).
        var v2 = op < 2 ? d.value2 : null;
        return switch (d.type) {
            // A value like A1:B5 or Sheet1!$A$1 is used as a formula range. Otherwise it is split
            // on commas, so yes,no gives two choices.
            case "dropdown" -> v1.matches("(.+!)?[$A-Za-z]+\\d+(:[$A-Za-z]+\\d+)?") ? h.createFormulaListConstraint(v1)
                    : h.createExplicitListConstraint(v1.split(","));
            // A checkbox allows exactly its two values, value1 and value2.
            case "checkbox" -> h.createExplicitListConstraint(new String[]{v1, d.value2});
            // dropdown and checkbox ignore op; every other type needs a known operator.
            default -> op < 0 ? null : switch (d.type) {
                case "number", "number_decimal", "number_integer", "text_length" -> h.createNumericConstraint(d.type.equals("text_length")
                        ? ValidationType.TEXT_LENGTH : d.type.equals("number_integer") ? ValidationType.INTEGER : ValidationType.DECIMAL, op, v1, v2);
                // 日期写作 DATEVALUE("...")
                case "date" -> h.createDateConstraint(op, date(v1), v2 == null ? null : date(v2), null);
                // include gives ISNUMBER(SEARCH("x",A1)), exclude gives ISERROR(SEARCH("x",A1))
                // and equal gives EXACT("x",A1); the two SEARCH forms need the extra closing
                // parenthesis.
                case "text_content" -> h.createCustomConstraint(TEXT_FNS.get(op) + ConditionFormatWriter.quote(v1) + "," + cell + (op < 2 ? "))" : ")"));
                default -> null;
            };
        };
    }

    /**
     * The date text is left for Excel to parse when the rule is evaluated.
     */
    private static String date(String s) {
        return "DATEVALUE(" + ConditionFormatWriter.quote(s) + ")";
    }
}
