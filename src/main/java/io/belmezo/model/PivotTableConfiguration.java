package io.belmezo.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * A pivot table. Carried through the model only; no XLSX part is written or read for it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PivotTableConfiguration {

  @JsonInclude(JsonInclude.Include.NON_NULL)
  static class Field {
    Integer index;
    String name, fullname, sumtype;
    Integer nameindex;
  }

  CellRange pivot_select_save;
  Object pivotDataSheetIndex;
  List<Field> column, row, filter, values;
  String showType;
  List<List<Object>> pivotDatas;
  Boolean drawPivotTable;
  List<Integer> pivotTableBoundary;
}
