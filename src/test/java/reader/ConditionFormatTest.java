/*
 * Round-trips conditional formatting rules through XLSX: rules are written with
 * Converter.jsonToXlsx, read back with Converter.xlsxToJson and compared with the input model.
 * json wraps each rule body in the same two cell ranges, and roundTrip returns the first sheet's
 * rule list after both conversions.
 */
package reader;

import static org.junit.jupiter.api.Assertions.*;

import io.belmezo.Converter;
import io.belmezo.model.LuckysheetConditionformatSave;
import io.belmezo.model.LuckysheetConditionformatSave.IconsFormat;
import io.belmezo.model.LuckysheetConditionformatSave.Type;
import io.belmezo.model.WorkbookConfiguration;

import java.util.List;

import org.junit.jupiter.api.Test;

import support.ColorResolver;

class ConditionFormatTest {

    static String json(String... rules) {
        // Every rule gets rows 0 to 3 of column 0 plus rows 5 to 6 of columns 2 to 3, so cellrange
        // lists with more than one range are exercised.
        var r = "{\"cellrange\":[{\"row\":[0,3],\"column\":[0,0]},{\"row\":[5,6],\"column\":[2,3]}],";
        // Joining with "}," plus the range prefix closes each rule and opens the next: rule bodies
        // x and y become [{cellrange...,x},{cellrange...,y}].
        return "{\"sheets\":[{\"luckysheet_conditionformat_save\":[" + r + String.join("}," + r, rules) + "}]}]}";
    }

    static List<LuckysheetConditionformatSave> roundTrip(String json) throws Exception {
        var back = Converter.xlsxToJson("cf.xlsx", Converter.jsonToXlsx(json), null, null);
        return ColorResolver.mapper.readValue(back, WorkbookConfiguration.class).sheets.get(0).luckysheet_conditionformat_save;
    }

    // 每类规则写出再读回
    @Test
    void writesAndReadsEveryKind() throws Exception {
        // Pairs of conditionName and the raw JSON text of its conditionValue: "2,4" yields two
        // values, the escaped a"b checks quoting of text, and the last two pairs hold formula-like
        // values with mixed absolute references.
        String[] d = {"greaterThan", "2", "lessThan", "-1.5", "betweenness", "2,4", "equal", "\"a\\\"b\"",
                "textContains", "\"ab\"", "occurrenceDate", "\"last7Days\"", "duplicateValue", "\"0\"",
                "duplicateValue", "\"1\"", "top10", "3", "top10%", "4", "last10", "5", "last10%", "6",
                "AboveAverage", "", "SubAverage", "", "formula", "\"=$A1>B$2\"", "equal", "\"=$C$1\""};
        // Sixteen default rules from the pairs, then one slot each for a data bar, a named icon
        // set, a colour gradation and an icons rule.
        var rules = new String[d.length / 2 + 4];
        // Each default rule gets a distinct cell colour from its pair offset, "#00ff10" for i 0 up
        // to "#00ff40" for i 30, so a reordered or lost rule shows in the comparison.
        for (var i = 0; i < d.length; i += 2)
            rules[i / 2] = "\"type\":\"default\",\"format\":{\"textColor\":\"#ff0000\",\"cellColor\":\"#00ff" + (10 + i)
                    + "\"},\"conditionName\":\"" + d[i] + "\",\"conditionRange\":[],\"conditionValue\":[" + d[i + 1] + "]";
        var n = d.length / 2;
        rules[n] = "\"type\":\"dataBar\",\"format\":[\"#638ec6\"]";
        rules[n + 1] = "\"type\":\"iconSet\",\"format\":\"threeStars\"";
        rules[n + 2] = "\"type\":\"colorGradation\",\"format\":[\"#f8696b\",\"#ffeb84\",\"#63be7b\"]";
        rules[n + 3] = "\"type\":\"icons\",\"format\":{\"len\":4,\"leftMin\":5,\"top\":9}";
        var json = json(rules);
        // The input is parsed into the model first so that it is compared in the same serialized
        // form as the result.
        var in = ColorResolver.mapper.readValue(json, WorkbookConfiguration.class).sheets.get(0).luckysheet_conditionformat_save;
        // icons and iconSet write the same XLSX rule; both read back as icons
        var named = in.get(n + 1);
        named.type = Type.icons;
        named.iconsFormat = new IconsFormat(named.iconsNamedFormat);
        named.iconsNamedFormat = null;
        // Comparing serialized text demands the same rules in the same order with every field
        // equal, not only a subset.
        assertEquals(ColorResolver.mapper.writeValueAsString(in), ColorResolver.mapper.writeValueAsString(roundTrip(json)));
    }

    // 无对应 XLSX 规则的条目被跳过
    @Test
    void skipsWhatXlsxCannotHold() throws Exception {
        var d = "\"type\":\"default\",\"conditionValue\":[\"2024-01-01\"],\"conditionName\":";
        // None of these five rules survives the round trip: regExp and sort, occurrenceDate given
        // a literal date instead of a named period, a one-colour gradation and a five-icon set;
        // with nothing left the list reads back as null, not empty.
        assertNull(roundTrip(json(d + "\"regExp\"", d + "\"sort\"", d + "\"occurrenceDate\"",
                "\"type\":\"colorGradation\",\"format\":[\"#fff\"]",
                "\"type\":\"icons\",\"format\":{\"len\":5,\"leftMin\":3,\"top\":0}")));
    }
}
