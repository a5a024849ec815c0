package io.belmezo.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * One chart. Carried through the model only; no XLSX part is written or read for it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ChartConfiguration {

  @JsonInclude(JsonInclude.Include.NON_NULL)
  static class ChartOptions {
    String chart_id;
    String chartAllType;
    List<CellRange> rangeArray;
    Object rangeColCheck, rangeRowCheck, rangeConfigCheck;
    Object defaultOption;
  }

  String chart_id;
  Float width, height, left, top;
  String sheetIndex;
  Boolean needRangeShow, isShow;
  ChartOptions chartOptions;
}
