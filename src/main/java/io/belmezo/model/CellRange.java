/*
 * Adds optional pixel geometry, move offsets and a focus cell to a row and column range; NON_NULL
 * leaves unset fields out of JSON.
 */
package io.belmezo.model;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class CellRange extends CellRangeBase {

  private static class MoveXY {
    int x, y;
  }

  Integer left, width, top, height;

  Integer left_move, width_move, top_move, height_move;

  MoveXY moveXY;

  public Integer row_focus, column_focus;
}
