/*
 * Conditional format rule mapped to and from JSON, whose "format" key changes shape with the rule
 * type. A custom setter inspects the node's shape and fills exactly one of four Java fields. The
 * getter returns the first non-null field in a fixed order, so a rule read from JSON writes back
 * in the same shape. Icon sets are named by enum constants. Each constant carries a four-digit
 * code that IconsFormat splits into len, leftMin and top and can rebuild.
 */
package io.belmezo.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;

import org.apache.poi.ss.usermodel.IconMultiStateFormatting;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class LuckysheetConditionformatSave {

  public static final String DEFAULT_DATABAR_COLOR = "#6AA84F";

  /**
   * JsonProperty maps "default" onto Default, because default is a Java keyword.
   */
  public enum Type {
    @JsonProperty("default") Default, dataBar, icons, iconSet, colorGradation;
  }

  /**
   * Each constant holds a code plus either a POI IconSet or, for the three constants without one,
   * a set name, an id string and threshold percents. All codes are distinct, as are all IconSet
   * values.
   */
  public enum IconsNamedFormat {

    threeWayArrowMultiColor       (3000,IconMultiStateFormatting.IconSet.GYR_3_ARROW),
    threeTriangles                (3001,"3Triangles","5ED4BBD1-47D7-4C3D-BCDD-3471F9407465", 0, 50, 150),

    threeColorTrafficLightRimless (3004,IconMultiStateFormatting.IconSet.GYR_3_TRAFFIC_LIGHTS),
    threeSigns                    (3005,IconMultiStateFormatting.IconSet.GYR_3_SHAPES),
    threeSymbolsCircled           (3007,IconMultiStateFormatting.IconSet.GYR_3_SYMBOLS_CIRCLE),
    tricolorFlag                  (3008,IconMultiStateFormatting.IconSet.GYR_3_FLAGS),
    threeStars                    (3009,"3Stars","820D18B2-1C57-4195-919A-EE2350D588D5", 0, 50, 150),

    threeWayArrowGrayColor        (3500,IconMultiStateFormatting.IconSet.GREY_3_ARROWS),

    threeColorTrafficLightBordered(3504,IconMultiStateFormatting.IconSet.GYR_3_TRAFFIC_LIGHTS_BOX),

    threeSymbolsnoCircle          (3507,IconMultiStateFormatting.IconSet.GYR_3_SYMBOLS),

    fourWayArrowMultiColor        (4002,IconMultiStateFormatting.IconSet.GYR_4_ARROWS),
    greenRedBlackGradient         (4006,IconMultiStateFormatting.IconSet.RB_4_TRAFFIC_LIGHTS),

    fourWayArrowGrayColor         (4501,IconMultiStateFormatting.IconSet.GREY_4_ARROWS),
    fourColorTrafficLight         (4505,IconMultiStateFormatting.IconSet.GYRB_4_TRAFFIC_LIGHTS),
    grade4                        (4509,IconMultiStateFormatting.IconSet.RATINGS_4),


    fiveWayArrowMultiColor        (5003,IconMultiStateFormatting.IconSet.GYYYR_5_ARROWS),
    fiveQuadrantDiagram           (5010,IconMultiStateFormatting.IconSet.QUARTERS_5),
    fiveBoxes                     (5011,"5Boxes","97736E29-23F8-43B1-8765-C4121A574CE9", 0, 20, 40, 60, 80),
    fiveWayArrowGrayColor         (5502,IconMultiStateFormatting.IconSet.GREY_5_ARROWS),
    grade5                        (5510,IconMultiStateFormatting.IconSet.RATINGS_5);

    // code digits: thousands = len, hundreds = leftMin, last two = top (see IconsFormat)
    private final int code;
    public IconMultiStateFormatting.IconSet iconSet;
    public String iconSetName;
    public String iconSetId;
    public Integer[] percents;

    /**
     * Sets the code first through the one-argument constructor, then the POI icon set; the name,
     * id and percents stay null.
     */
    IconsNamedFormat (int code, IconMultiStateFormatting.IconSet iconSet) {
      this(code);
      this.iconSet = iconSet;
    }

    /**
     * The varargs percents are kept as the array passed in, and iconSet stays null.
     */
    IconsNamedFormat (int code, String iconSetName, String iconSetId, Integer... percents) {
      this(code);
      this.iconSetName = iconSetName;
      this.iconSetId = iconSetId;
      this.percents = percents;
    }

    IconsNamedFormat (int code) {
      this.code = code;
    }

    /**
     * Linear scan; because codes are distinct the match is unique, and an unknown code returns
     * null.
     */
    public static IconsNamedFormat getIconsNamedFormat(int code) {
      for (IconsNamedFormat format : values()) {
        if (format.code == code)
          return format;
      }
      return null;
    }

    /**
     * Constants without an iconSet are skipped, so the three name-based constants are never
     * returned here; no match returns null.
     */
    public static IconsNamedFormat getIconsNamedFormat(IconMultiStateFormatting.IconSet iconSet) {
      for (IconsNamedFormat format : values()) {
        if (format.iconSet != null && format.iconSet.equals(iconSet))
          return format;
      }
      return null;
    }
    /**
     * A null name returns null without scanning; only the three constants with a set name can
     * match.
     */
    public static IconsNamedFormat getIconsNamedFormat(String iconSetName) {
      if (iconSetName != null)
        for (IconsNamedFormat format : values()) {
          if (format.iconSetName != null && format.iconSetName.equals(iconSetName))
            return format;
        }
      return null;
    }
  }
  /**
   * Numeric form of an icon set, decoded from or rebuilt into a named constant's code.
   */
  public static class IconsFormat {
    public int len, leftMin, top;

    public IconsFormat() {
    }

    /**
     * Splits the code digit by digit: for 3504, top is 4, then 0 adds 0 tens, leftMin is 5 and len
     * is 3.
     */
    public IconsFormat(IconsNamedFormat namedFormat) {
      int t = namedFormat.code;
      top = t % 10;
      t /= 10;
      top += 10 * (t % 10);
      t /= 10;
      leftMin = t % 10;
      t /= 10;
      len = t % 10;
    }

    /**
     * Reverses the split: len 3, leftMin 5 and top 4 give 3504, which is
     * threeColorTrafficLightBordered. Numbers with no matching code return null.
     */
    public IconsNamedFormat getIconsNamedFormat() {
      return IconsNamedFormat.getIconsNamedFormat(len * 1000 + leftMin * 100 + top);
    }
  }

  public static class DefaultFormat {
    public String textColor;
    public String cellColor;
  }

  public enum ConditionName {
    greaterThan, lessThan, betweenness,
    equal, textContains, occurrenceDate,
    duplicateValue,
    top10, @JsonProperty("top10%") top10_percent, last10, @JsonProperty("last10%") last10_percent,
    AboveAverage, SubAverage,
    regExp, sort, formula
  }

  public enum OperatorX14 {
    containsText
  }

  public Type type; // "default","icons","iconSet"

  public List<CellRange> cellrange;

  public ConditionName conditionName;

  public List<CellRange> conditionRange; // [{"row":[0,2],"column":[0,3]}]

  public List<Object> conditionValue;

  //  [{"textColor":"#ff0000","cellColor":"#0000ff"}]  // default
  @JsonIgnore
  public DefaultFormat defaultFormat;

  //  {"len":5,"leftMin":3,"top":0} // iconset

  @JsonIgnore public List<String> dataBarOrColorGradationFormat;

  /**
   * These fields are ignored by Jackson so the single "format" key is read and written only
   * through the setter and getter below.
   */
  @JsonIgnore
  public IconsFormat iconsFormat;

  @JsonIgnore
  public IconsNamedFormat iconsNamedFormat;

  /**
   * The node's shape picks the field. An object with textColor becomes a DefaultFormat, any other
   * object becomes an IconsFormat, and an array becomes the string list. Anything else is taken as
   * a constant name. valueOf needs the exact constant name and throws IllegalArgumentException for
   * any other.
   */
  @JsonSetter("format")
  public void setFormatInternal(JsonNode n) {
    if (n.isObject()) {
      // Only the presence of textColor decides the object kind; each color is copied only when its
      // node is textual.
      if (n.has("textColor")) {
        defaultFormat = new DefaultFormat();
        JsonNode child = n.get("textColor");
        if (child.isTextual())
          defaultFormat.textColor = child.asText();
        child = n.get("cellColor");
        if (child.isTextual())
          defaultFormat.cellColor = child.asText();

      } else {
        iconsFormat = new IconsFormat();
        JsonNode child = n.get("len");
        // A JSON null leaves the field at its default of 0.
        if (!child.isNull())
          iconsFormat.len = child.asInt();

        child = n.get("leftMin");
        if (!child.isNull())
          iconsFormat.leftMin = child.asInt();

        child = n.get("top");
        if (!child.isNull())
          iconsFormat.top = child.asInt();
      }
    } else if (n.isArray()) {
      // textValue gives null for elements that are not text, so those become null entries in the
      // list.
      dataBarOrColorGradationFormat = new ArrayList<>();
      for (JsonNode child : n)
        dataBarOrColorGradationFormat.add(child.textValue());
    } else { // named icon set
      iconsNamedFormat = IconsNamedFormat.valueOf(n.textValue());
    }
  }

  /**
   * Checks the fields in a fixed order and returns null when all are unset, which NON_NULL then
   * leaves out of the output.
   */
  @JsonGetter("format")
  public Object getFormatInternal() {
    if (defaultFormat != null)
      return defaultFormat;
    else if (iconsFormat != null)
      return iconsFormat;
    else if (dataBarOrColorGradationFormat != null)
      return dataBarOrColorGradationFormat;

    return iconsNamedFormat;
  }

}
