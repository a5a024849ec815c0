/*
 * Checks that a workbook description survives conversion to XLSX and back: every value of the
 * input JSON must appear at the same place in the returned JSON. The input packs cell styles,
 * comments, merges, borders, protection, conditional formats, frozen panes, data validation and
 * images into one sheet. assertContains walks both trees together, allowing extra keys in objects
 * but requiring arrays of equal length.
 */
package io.belmezo;

import static org.junit.jupiter.api.Assertions.*;

import support.ColorResolver;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

class ModelRoundTripTest {

  @Test
  void jsonComesBackWithEveryValue() throws Exception {
    var json = """
        {"sheets":[{"name":"S","ch_width":46,
         "celldata":[
          {"r":0,"c":0,"v":{"ct":{"fa":"0%","t":"n"},"v":1,"m":"100%","bl":1,"ff":"Arial","fc":"#990000","ht":1,"vt":0,"tb":2,"f":"=B1",
            "ps":{"left":92,"top":10,"width":91,"height":48,"value":"hi","isshow":true},"mc":{"r":0,"c":0,"rs":2,"cs":2}}},
          {"r":3,"c":0,"v":{"ct":{"fa":"General","t":"inlineStr","s":[{"v":"a","bl":1},{"v":"b","fc":"#0000ff"}]}}}],
         "config":{"merge":{"0_0":{"r":0,"c":0,"rs":2,"cs":2}},
          "borderInfo":[{"rangeType":"range","borderType":"border-all","style":1,"color":"#000","range":[{"row":[0,0],"column":[0,0]}]},
           {"rangeType":"cell","value":{"row_index":3,"col_index":3,"l":{"style":10,"color":"rgb(255, 0, 0)"}}}],
          "authority":{"sheet":1,"formatCells":1,"hintText":"locked","algorithmName":"SHA-512","allowRangeList":[{"name":"r","sqref":"$C$1:$D$5"}]}},
         "luckysheet_conditionformat_save":[
          {"type":"default","cellrange":[{"row":[2,7],"column":[2,2]}],"format":{"textColor":"#000000","cellColor":"#ff0000"},
           "conditionName":"betweenness","conditionValue":[2,4]},
          {"type":"icons","cellrange":[{"row":[0,1],"column":[0,0]}],"format":{"len":3,"leftMin":5,"top":4}},
          {"type":"iconSet","cellrange":[{"row":[0,1],"column":[1,1]}],"format":"threeStars"},
          {"type":"colorGradation","cellrange":[{"row":[0,1],"column":[2,2]}],"format":["rgb(99, 190, 123)","#ffffff"]}],
         "frozen":{"type":"rangeBoth","range":{"row_focus":1,"column_focus":1}},
         "dataVerification":{"0_1":{"type":"number","type2":"bw","value1":"1","value2":"9","prohibitInput":true,"hintShow":true,"hintText":"1-9"}},
         "images":{"img1":{"type":"3","src":"data:image/png;base64,AA==","originWidth":10,"originHeight":8,
           "default":{"width":293,"height":196,"left":409,"top":248}}}}]}
        """;
    var back = new Converter().jsonToXlsxTestDownloadJson(json);
    assertContains(ColorResolver.mapper.readTree(json), ColorResolver.mapper.readTree(back), "");
  }

  /** Every value of expected stands in actual at the same place; numbers compare by value. */
  private static void assertContains(JsonNode expected, JsonNode actual, String path) {
    // A key or index absent from actual makes get return null, so this catches lost values and
    // names the path where they went missing.
    assertNotNull(actual, path);
    if (expected.isNumber()) {
      // Numbers compare as doubles, so 1 and 1.0 match; asDouble also reads numeric text, so a
      // number that comes back as a numeric string still passes.
      assertEquals(expected.asDouble(), actual.asDouble(), path);
    } else if (expected.isContainerNode()) {
      assertEquals(expected.isArray(), actual.isArray(), path);
      // Arrays must match in length and in order, while objects may carry extra keys that expected
      // lacks.
      if (expected.isArray())
        assertEquals(expected.size(), actual.size(), path);
      var names = expected.fieldNames();
      // One loop serves both kinds: for an array it counts indices up to the size, for an object
      // it runs until the field-name iterator is exhausted, where i still advances but is not
      // used.
      for (var i = 0; expected.isArray() ? i < expected.size() : names.hasNext(); ++i) {
        // The key doubles as the path step, so a failure in the second cell's value reports a path
        // such as "/sheets/0/celldata/1/v".
        var key = expected.isArray() ? String.valueOf(i) : names.next();
        assertContains(expected.isArray() ? expected.get(i) : expected.get(key),
            expected.isArray() ? actual.get(i) : actual.get(key), path + "/" + key);
      }
    } else {
      // Strings, booleans and nulls must be equal nodes here, so text "1" does not match the
      // number 1.
      assertEquals(expected, actual, path);
    }
  }
}
