/*
 * Converts the sheet's list of Luckysheet-style conditional-format entries into XLSX conditional
 * formatting on a POI sheet. write walks the entries in list order and collects each entry's range
 * addresses. It then either appends an x14 icon-set fragment to a shared buffer or lets rule fill
 * a CTCfRule that gets its own conditionalFormatting element. One priority counter serves both
 * paths, so priorities rise by one per written rule in list order. The collected x14 fragments
 * become a single worksheet extension after the loop, and quote is reused by
 * DataVerificationWriter to build string literals.
 */
package app.sheets;

import io.belmezo.model.LuckysheetConditionformatSave;
import io.belmezo.model.LuckysheetConditionformatSave.IconsNamedFormat;
import io.belmezo.model.LuckysheetConditionformatSave.Type;

import support.ColorResolver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xssf.usermodel.IndexedColorMap;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTCfRule;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTColor;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTDxf;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.STCfType;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.STCfvoType;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.STConditionalFormattingOperator;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.STIconSetType;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.STTimePeriod;

// 条件格式写入：每个条目一个 conditionalFormatting（全部区域）、一条规则
public class ConditionFormatWriter {

    /**
     * Extension URI under which write registers the collected x14 conditional formats; it is
     * passed unchanged to SheetWriter.addExtension.
     */
    public static final String X14_URI = "{78C0D931-6437-407d-A8EE-F0AAD7539E65}";
    /**
     * Matches a plain number with optional minus sign, fraction and exponent, such as -1.5, 3 or
     * 2E-4; matching text goes into formulas as it is, anything else is treated as a formula or
     * text.
     */
    public static final String NUM = "-?\\d+(\\.\\d+)?(E-?\\d+)?";
    // STTimePeriod 名称，下标决定公式
    static final List<String> PERIODS = List.of("yesterday", "today", "tomorrow", "lastWeek", "thisWeek",
            "nextWeek", "lastMonth", "thisMonth", "nextMonth", "last7Days");

    /**
     * A null list writes nothing. Entries with no type, no cellrange or no resolvable range
     * address are skipped. The first cell of the first range (B2 from B2:D9) is the anchor that
     * rule uses for relative formulas.
     */
    static void write(XSSFSheet sheet, List<LuckysheetConditionformatSave> list, IndexedColorMap map) throws IOException {
        if (list == null)
            return;
        // Gathers every extension-only icon set across all entries, so they end up in one
        // conditionalFormattings element.
        var x14 = new StringBuilder();
        // Shared by both branches; each written rule takes the next value, starting at 1.
        var priority = 0;
        for (var e : list) {
            var refs = new ArrayList<String>();
            if (e.type != null && e.cellrange != null)
                for (var r : e.cellrange)
                    if (r.cellRangeAddress() != null)
                        refs.add(r.cellRangeAddress().formatAsString());
            // For type icons the format comes from iconsFormat, for iconSet from iconsNamedFormat,
            // otherwise it is null; rule rejects icon entries whose format is null.
            var icons = e.type == Type.icons && e.iconsFormat != null ? e.iconsFormat.getIconsNamedFormat()
                    : e.type == Type.iconSet ? e.iconsNamedFormat : null;
            var rule = CTCfRule.Factory.newInstance();
            // An entry whose ranges all failed to resolve produces no rule and uses no priority.
            if (refs.isEmpty())
                continue;
            // x14 图标集（无 POI IconSet 的三种）
            if (icons != null && icons.iconSet == null) {
                // Icon sets without a POI enum are written as raw x14 XML: the id and name, one
                // percent cfvo per entry in percents, then all ranges space-separated in sqref.
                x14.append("<x14:conditionalFormatting><x14:cfRule type=\"iconSet\" priority=\"").append(++priority)
                        .append("\" id=\"{").append(icons.iconSetId).append("}\"><x14:iconSet iconSet=\"")
                        .append(icons.iconSetName).append("\">");
                for (var p : icons.percents)
                    x14.append("<x14:cfvo type=\"percent\"><xm:f>").append(p).append("</xm:f></x14:cfvo>");
                x14.append("</x14:iconSet></x14:cfRule><xm:sqref>").append(String.join(" ", refs))
                        .append("</xm:sqref></x14:conditionalFormatting>");
            } else if (rule(rule, e, icons, refs.get(0).split(":")[0], map)) {
                // Priority is only taken when rule accepted the entry, so rejected entries leave
                // no gaps in the numbering.
                rule.setPriority(++priority);
                // 字体色、填充色
                if (e.type == Type.Default && e.defaultFormat != null) {
                    // Only colours that resolve are added: the text colour as the font colour, the
                    // cell colour as the pattern fill's bgColor.
                    var dxf = CTDxf.Factory.newInstance();
                    var t = ColorResolver.resolve(e.defaultFormat.textColor, map);
                    var c = ColorResolver.resolve(e.defaultFormat.cellColor, map);
                    if (t != null)
                        dxf.addNewFont().addNewColor().setRgb(t.getARGB());
                    if (c != null)
                        dxf.addNewFill().addNewPatternFill().addNewBgColor().setRgb(c.getARGB());
                    // putDxf returns the new count, not the index
                    rule.setDxfId(sheet.getWorkbook().getStylesSource().putDxf(dxf) - 1);
                }
                // Each accepted entry gets its own conditionalFormatting element that holds
                // exactly one rule and covers all of its ranges.
                var cf = sheet.getCTWorksheet().addNewConditionalFormatting();
                cf.setSqref(refs);
                // set copies the prepared rule's content into the new element.
                cf.addNewCfRule().set(rule);
            }
        }
        // The extension is only added when at least one x14 icon set was collected.
        if (x14.length() > 0)
            SheetWriter.addExtension(sheet, X14_URI, "<x14:conditionalFormattings xmlns:x14=\""
                    + SheetWriter.X14 + "\" xmlns:xm=\"" + SheetWriter.XM + "\">" + x14 + "</x14:conditionalFormattings>");
    }

    // 填规则；无对应 XLSX 规则时返回 false
    private static boolean rule(CTCfRule r, LuckysheetConditionformatSave e, IconsNamedFormat icons, String cell,
                                IndexedColorMap map) {
        // f is the colour list read by both dataBar and colorGradation.
        var f = e.dataBarOrColorGradationFormat;
        // Visual rule types return from this switch. Every other type falls through to the
        // condition switch below.
        switch (e.type) {
            case dataBar -> {
                r.setType(STCfType.DATA_BAR);
                var bar = r.addNewDataBar();
                bar.addNewCfvo().setType(STCfvoType.MIN);
                bar.addNewCfvo().setType(STCfvoType.MAX);
                // The bar runs from the range minimum to its maximum; when no colour is given,
                // DEFAULT_DATABAR_COLOR is used.
                color(bar.addNewColor(), f == null || f.isEmpty() ? LuckysheetConditionformatSave.DEFAULT_DATABAR_COLOR : f.get(0), map);
                return true;
            }
            case colorGradation -> {
                // Only two- or three-colour scales are written. Any other count has no XLSX rule,
                // and the entry is dropped.
                if (f == null || f.size() < 2 || f.size() > 3)
                    return false;
                // 列表顺序：最小值在前
                r.setType(STCfType.COLOR_SCALE);
                var scale = r.addNewColorScale();
                for (var i = 0; i < f.size(); i++) {
                    var c = scale.addNewCfvo();
                    // Types by position: two colours give MIN and MAX, three give MIN, PERCENTILE
                    // 50 and MAX.
                    c.setType(i == 0 ? STCfvoType.MIN : i < f.size() - 1 ? STCfvoType.PERCENTILE : STCfvoType.MAX);
                    if (c.getType() == STCfvoType.PERCENTILE)
                        c.setVal("50");
                    color(scale.addNewColor(), f.get(i), map);
                }
                return true;
            }
            case icons, iconSet -> {
                // write only routes formats with a non-null iconSet here; formats without one took
                // the x14 path.
                if (icons == null)
                    return false;
                r.setType(STCfType.ICON_SET);
                var set = r.addNewIconSet();
                // The icon set name is looked up as an STIconSetType value string.
                set.setIconSet(STIconSetType.Enum.forString(icons.iconSet.name));
                for (var i = 0; i < icons.iconSet.num; i++) {
                    var c = set.addNewCfvo();
                    c.setType(STCfvoType.PERCENT);
                    // Thresholds are spread evenly from 0: with num 3 they are 0, 33 and 67, with
                    // 4 they are 0, 25, 50 and 75.
                    c.setVal("" + Math.round(i * 100.0 / icons.iconSet.num));
                }
                return true;
            }
            default -> { }
        }
        var n = e.conditionName;
        // Missing condition values act as an empty list, so v0 is an empty string rather than
        // null.
        var v = e.conditionValue == null ? List.of() : e.conditionValue;
        var v0 = v.isEmpty() ? "" : String.valueOf(v.get(0));
        // A null conditionName becomes sort, which reaches default and rejects the entry.
        switch (n == null ? LuckysheetConditionformatSave.ConditionName.sort : n) {
            case greaterThan, lessThan, equal, betweenness -> {
                // 数字原样，=公式去掉 =，其余为文本
                r.setType(STCfType.CELL_IS);
                // The operator comes from the name with ness dropped, so betweenness becomes
                // between; greaterThan, lessThan and equal are used as they are. One formula is
                // added per value, in order.
                r.setOperator(STConditionalFormattingOperator.Enum.forString(n.name().replace("ness", "")));
                for (var x : v) {
                    var s = String.valueOf(x);
                    // Example: 5 stays 5, =A1 becomes A1, and the text abc becomes "abc".
                    r.addFormula(s.matches(NUM) ? s : s.startsWith("=") ? s.substring(1) : quote(s));
                }
            }
            case textContains -> {
                // Excel evaluates the formula; text is what its dialog shows
                r.setType(STCfType.CONTAINS_TEXT);
                r.setOperator(STConditionalFormattingOperator.CONTAINS_TEXT);
                r.setText(v0);
                // SEARCH is case-insensitive, and the anchor cell is relative, so Excel shifts it
                // for each cell of the range.
                r.addFormula("NOT(ISERROR(SEARCH(" + quote(v0) + "," + cell + ")))");
            }
            case occurrenceDate -> {
                // The position in PERIODS selects the formula below; names not in the list reject
                // the entry.
                var i = PERIODS.indexOf(v0);
                if (i < 0)
                    return false;
                r.setType(STCfType.TIME_PERIOD);
                r.setTimePeriod(STTimePeriod.Enum.forString(v0));
                // k is -1, 0 or 1 for the last/this/next member of each triple; nextMonth at index
                // 8 gives 8 % 3 - 1 = 1.
                var k = i % 3 - 1;
                // # stands for the anchor cell. last7Days (index 9) covers today and the six days
                // before it. Day periods compare INT(date) with TODAY() plus k. Week periods
                // compare week starts found with WEEKDAY, so lastWeek needs a difference of -7.
                // Month periods compare YEAR*12+MONTH counts.
                r.addFormula((i == 9 ? "AND(INT(#)<=TODAY(),INT(#)>TODAY()-7)"
                        : i < 3 ? "INT(#)-TODAY()=" + k
                        : i < 6 ? "INT(#)-WEEKDAY(#)-TODAY()+WEEKDAY(TODAY())=" + 7 * k
                        : "YEAR(#)*12+MONTH(#)-YEAR(TODAY())*12-MONTH(TODAY())=" + k).replace("#", cell));
            }
            // The condition value "1" selects unique values; anything else, including no value,
            // selects duplicates.
            case duplicateValue -> r.setType("1".equals(v0) ? STCfType.UNIQUE_VALUES : STCfType.DUPLICATE_VALUES);
            case top10, top10_percent, last10, last10_percent -> {
                r.setType(STCfType.TOP_10);
                // A missing or non-numeric rank falls back to 10, and a fractional rank such as
                // 2.7 truncates to 2.
                r.setRank(v0.matches(NUM) ? (long) Double.parseDouble(v0) : 10);
                // Flags are read from the name: last10_percent gives bottom and percent, top10
                // gives neither.
                r.setPercent(n.name().endsWith("percent"));
                r.setBottom(n.name().startsWith("last"));
            }
            case AboveAverage, SubAverage -> {
                r.setType(STCfType.ABOVE_AVERAGE);
                // AboveAverage marks values above the average, SubAverage values below it.
                r.setAboveAverage(n.name().startsWith("Above"));
            }
            case formula -> {
                r.setType(STCfType.EXPRESSION);
                // The expression is stored without its leading =, as the XLSX formula element
                // expects.
                r.addFormula(v0.startsWith("=") ? v0.substring(1) : v0);
            }
            // Other condition names have no XLSX rule, so the entry is dropped.
            default -> {
                return false;
            }
        }
        return true;
    }

    /**
     * Makes a formula string literal by doubling inner quotes: ab"c becomes "ab""c".
     */
    static String quote(String s) {
        return "\"" + s.replace("\"", "\"\"") + "\"";
    }

    /**
     * The colour element stays empty when the value does not resolve.
     */
    private static void color(CTColor c, String color, IndexedColorMap map) {
        var x = ColorResolver.resolve(color, map);
        if (x != null)
            c.setRgb(x.getARGB());
    }
}
