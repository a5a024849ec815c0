/*
 * Abstract base for border entries; Jackson deduces the concrete subclass from which properties
 * appear, and unknown properties are ignored. A shared table turns numeric style codes into POI
 * BorderStyle values.
 */
package io.belmezo.model;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.apache.poi.ss.usermodel.BorderStyle;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSubTypes({@JsonSubTypes.Type(BorderInfoCellConfiguration.class), @JsonSubTypes.Type(BorderInfoRangeConfiguration.class)})
@JsonTypeInfo(use = JsonTypeInfo.Id.DEDUCTION)
public abstract class BorderInfoConfiguration {
  // Indexed by style code 0 to 13: for example convertMap[0] is NONE, convertMap[8] is MEDIUM and
  // convertMap[13] is THICK.
  public static BorderStyle[] convertMap = new BorderStyle[]{
          BorderStyle.NONE,
          BorderStyle.THIN,
          BorderStyle.HAIR,
          BorderStyle.DOTTED,
          BorderStyle.DASHED,
          BorderStyle.DASH_DOT,
          BorderStyle.DASH_DOT_DOT,
          BorderStyle.DOUBLE,
          BorderStyle.MEDIUM,
          BorderStyle.MEDIUM_DASHED,
          BorderStyle.MEDIUM_DASH_DOT,
          BorderStyle.MEDIUM_DASH_DOT_DOT,
          BorderStyle.SLANTED_DASH_DOT,
          BorderStyle.THICK


  };
  public enum RangeType {
    cell, range
  }

  public RangeType rangeType;
}
