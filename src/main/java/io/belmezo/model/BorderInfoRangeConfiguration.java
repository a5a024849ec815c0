/*
 * Border applied to a list of cell ranges: borderType picks the edges, style holds a numeric code
 * whose order matches BorderInfoConfiguration.convertMap, and color gives the line color.
 */
package io.belmezo.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class BorderInfoRangeConfiguration extends BorderInfoConfiguration {
  //"border-top"|"border-left"|"border-right"|"border-bottom"|"border-all"|"border-outside"|"border-inside"|"border-horizontal"|"border-vertical"|"border-none"
  public BorderType borderType;
  //none,thin,hair,dotted,dashed,dash dot,dash dot dot,double,medium,medium dashed,medium dash dot,medium dash dotdot,medium slanted dash dot,thick
  //0 1 2 3 4 5 6 7 8 9 10 11 12 13
  public short style;

  public String color;
  /**
   * Each entry carries its own row and column start and end pair.
   */
  public List<CellRange> range;

  /**
   * JsonProperty maps the hyphenated JSON names onto constants, because hyphens cannot appear in
   * Java identifiers.
   */
  public enum BorderType {
    @JsonProperty("border-left") BORDER_LEFT,
    @JsonProperty("border-right") BORDER_RIGHT,
    @JsonProperty("border-top") BORDER_TOP,
    @JsonProperty("border-bottom") BORDER_BOTTOM,
    @JsonProperty("border-all") BORDER_ALL,
    @JsonProperty("border-outside") BORDER_OUTSIDE,
    @JsonProperty("border-inside") BORDER_INSIDE,
    @JsonProperty("border-horizontal") BORDER_HORIZONTAL,
    @JsonProperty("border-vertical") BORDER_VERTICAL,
    @JsonProperty("border-none") BORDER_NONE
  }
}
