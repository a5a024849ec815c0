/*
 * Reads a sheet's conditional formatting into LuckysheetConditionformatSave entries. Each standard
 * cfRule is mapped by rule(), and each x14 extension rule that carries an iconSet is mapped by
 * icons(). add() then attaches the rule's sqref ranges and files the entry under a key built from
 * its priority. Rules with no matching entry are dropped. The result is the entries in key order,
 * or null when none remain.
 */
package reader;

import app.sheets.ConditionFormatWriter;

import io.belmezo.model.LuckysheetConditionformatSave;
import io.belmezo.model.LuckysheetConditionformatSave.ConditionName;
import io.belmezo.model.LuckysheetConditionformatSave.IconsFormat;
import io.belmezo.model.LuckysheetConditionformatSave.IconsNamedFormat;
import io.belmezo.model.LuckysheetConditionformatSave.Type;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.apache.poi.ss.usermodel.IconMultiStateFormatting.IconSet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.model.StylesTable;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTCfRule;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTColor;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.STCfType;
import org.w3c.dom.Element;

// 条件格式读取，按优先级排列；icons 与 iconSet 写出的规则相同，一律读作 icons
public class ConditionFormatReader {

    static List<LuckysheetConditionformatSave> read(XSSFSheet sheet) {
        // 键：优先级，同级按读入顺序
        var list = new TreeMap<Long, LuckysheetConditionformatSave>();
        // Standard rules are stored first, so at equal priority they sort ahead of the x14 rules
        // read after them.
        for (var cf : sheet.getCTWorksheet().getConditionalFormattingArray())
            for (var r : cf.getCfRuleArray())
                add(list, rule(r, sheet.getWorkbook().getStylesSource()), cf.getSqref(), r.getPriority());
        // x14 图标集
        var ext = (Element) WorkbookReader.extension(sheet, ConditionFormatWriter.X14_URI);
        // Elements are matched by local name in any namespace.
        var rules = ext == null ? null : ext.getElementsByTagNameNS("*", "cfRule");
        for (var i = 0; rules != null && i < rules.getLength(); i++) {
            var r = (Element) rules.item(i);
            var set = r.getElementsByTagNameNS("*", "iconSet");
            // The sqref is looked up in the cfRule's parent element, beside the rule.
            var sqref = ((Element) r.getParentNode()).getElementsByTagNameNS("*", "sqref");
            var p = r.getAttribute("priority");
            if (set.getLength() > 0 && sqref.getLength() > 0)
                add(list, icons(IconsNamedFormat.getIconsNamedFormat(((Element) set.item(0)).getAttribute("iconSet"))),
                        Arrays.asList(sqref.item(0).getFirstChild().getNodeValue().trim().split("\\s+")),
                        p.matches("\\d+") ? Integer.parseInt(p) : 0);
        }
        return list.isEmpty() ? null : new ArrayList<>(list.values());
    }

    /**
     * Skips null entries. Otherwise it replaces cellrange with one range per sqref item, parsed
     * from its A1 text. It stores the entry under the priority shifted left 20 bits plus the count
     * stored so far. For example, priority 3 with 5 entries already stored gives key 3145733.
     */
    private static void add(TreeMap<Long, LuckysheetConditionformatSave> list, LuckysheetConditionformatSave e, List<?> sqref, long p) {
        if (e == null)
            return;
        e.cellrange = new ArrayList<>();
        for (var s : sqref)
            e.cellrange.add(WorkbookReader.range(CellRangeAddress.valueOf(s.toString())));
        list.put(p << 20 | list.size(), e);
    }

    /**
     * Gives null when the icon set has no named format, and add() then skips it.
     */
    private static LuckysheetConditionformatSave icons(IconsNamedFormat named) {
        if (named == null)
            return null;
        var e = new LuckysheetConditionformatSave();
        e.type = Type.icons;
        e.iconsFormat = new IconsFormat(named);
        return e;
    }

    // 一条规则；无对应条目时返回 null
    private static LuckysheetConditionformatSave rule(CTCfRule r, StylesTable styles) {
        var e = new LuckysheetConditionformatSave();
        var v = new ArrayList<Object>();
        var f = r.getFormulaArray();
        var t = r.getType();
        ConditionName n = null;
        switch (t.intValue()) {
            case STCfType.INT_DATA_BAR, STCfType.INT_COLOR_SCALE -> {
                // Data bars keep their single color; color scales keep every stop color in order.
                // Each color is #rrggbb or null.
                var bar = t == STCfType.DATA_BAR;
                e.type = bar ? Type.dataBar : Type.colorGradation;
                e.dataBarOrColorGradationFormat = Arrays.stream(bar ? new CTColor[]{r.getDataBar().getColor()}
                        : r.getColorScale().getColorArray()).map(ConditionFormatReader::hex).toList();
                return e;
            }
            case STCfType.INT_ICON_SET -> {
                // The icon set's XML name is looked up as a POI IconSet, then as a named format.
                return icons(IconsNamedFormat.getIconsNamedFormat(IconSet.byName(r.getIconSet().getIconSet().toString())));
            }
            case STCfType.INT_CELL_IS -> {
                // Only between, greaterThan, lessThan and equal get a condition name. Any other
                // operator leaves n null, and the rule is dropped below.
                var op = String.valueOf(r.getOperator());
                n = op.equals("between") ? ConditionName.betweenness
                        : op.matches("greaterThan|lessThan|equal") ? ConditionName.valueOf(op) : null;
                // 数字、"文本"，其余为公式（带 =）
                for (var x : f)
                    v.add(x.matches(ConditionFormatWriter.NUM) ? new BigDecimal(x) : x.matches("\"([^\"]|\"\")*\"")
                            ? DataVerificationReader.unquote(x) : "=" + x);
            }
            case STCfType.INT_CONTAINS_TEXT -> {
                n = ConditionName.textContains;
                v.add(r.getText());
            }
            case STCfType.INT_TIME_PERIOD -> {
                n = ConditionName.occurrenceDate;
                v.add(String.valueOf(r.getTimePeriod()));
            }
            case STCfType.INT_DUPLICATE_VALUES, STCfType.INT_UNIQUE_VALUES -> {
                n = ConditionName.duplicateValue;
                // Duplicate and unique rules share one condition name, told apart by the value "0"
                // or "1".
                v.add(t == STCfType.UNIQUE_VALUES ? "1" : "0");
            }
            case STCfType.INT_TOP_10 -> {
                // For example, a bottom rule in percent becomes last10_percent, with the rank as
                // its value.
                n = ConditionName.valueOf((r.getBottom() ? "last10" : "top10") + (r.getPercent() ? "_percent" : ""));
                v.add(r.getRank());
            }
            case STCfType.INT_ABOVE_AVERAGE -> {
                // std-dev rules have no entry
                if (!r.isSetStdDev())
                    n = r.getAboveAverage() ? ConditionName.AboveAverage : ConditionName.SubAverage;
            }
            case STCfType.INT_EXPRESSION -> {
                n = ConditionName.formula;
                // Only the first formula is kept; a rule without one gets a bare "=".
                v.add("=" + (f.length > 0 ? f[0] : ""));
            }
            default -> { }
        }
        // Unsupported types and operators reach this point with n still null.
        if (n == null)
            return null;
        e.type = Type.Default;
        e.conditionName = n;
        e.conditionValue = v;
        e.conditionRange = new ArrayList<>();
        // 字体色、填充色
        e.defaultFormat = new LuckysheetConditionformatSave.DefaultFormat();
        // The dxf id is checked against the stylesheet's dxf count before use. Only the font's
        // first color and the pattern fill's background color are read.
        if (r.isSetDxfId() && r.getDxfId() < styles._getDXfsSize()) {
            var dxf = styles.getDxfAt((int) r.getDxfId());
            if (dxf.isSetFont() && dxf.getFont().sizeOfColorArray() > 0)
                e.defaultFormat.textColor = hex(dxf.getFont().getColorArray(0));
            if (dxf.isSetFill() && dxf.getFill().isSetPatternFill())
                e.defaultFormat.cellColor = hex(dxf.getFill().getPatternFill().getBgColor());
        }
        return e;
    }

    private static String hex(CTColor c) {
        // Converts with no indexed color map and renders the color as #rrggbb; a null color stays
        // null.
        return c == null ? null : WorkbookReader.hex(XSSFColor.from(c, null));
    }
}
