package io.belmezo.model;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * type is row, column, both, rangeRow, rangeColumn, rangeBoth or cancel; the range types freeze
 * at range's row_focus and column_focus.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FrozenConfiguration {
  public String type;
  public CellRange range;
}
