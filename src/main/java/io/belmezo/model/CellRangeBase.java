/*
 * Stores a range as a two-element row list and a two-element column list, each holding start then
 * end. It converts the range to A1 text or to a POI CellRangeAddress. Both conversions return null
 * unless both lists exist and hold exactly two entries.
 */
package io.belmezo.model;

import support.CellReferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.util.CellRangeAddress;

public class CellRangeBase {
  public List<Integer> row;
  public List<Integer> column;

  /**
   * rangeIndex[0] is the start {row, column} and rangeIndex[1] the end; for example {{2,1},{5,3}}
   * gives row [2,5] and column [1,3].
   */
  public void fillCellRange(int[][] rangeIndex) {
    fillCellRange(rangeIndex[0][0], rangeIndex[1][0], rangeIndex[0][1], rangeIndex[1][1]);
  }

  /**
   * Replaces both lists with new ones rather than changing the existing ones.
   */
  public void fillCellRange(int rs, int re, int cs, int ce) {
    row = new ArrayList<>();
    row.add(rs);
    row.add(re);

    column = new ArrayList<>();
    column.add(cs);
    column.add(ce);
  }

  public String cellRangeToA1() {
    if (row != null && row.size() == 2 && column != null && column.size() == 2) {
      return cellRangeToA1(row.get(0), row.get(1), column.get(0), column.get(1));
    }
    return null;
  }

  public CellRangeAddress cellRangeAddress() {
    if (row != null && row.size() == 2 && column != null && column.size() == 2) {
      return new CellRangeAddress(row.get(0), row.get(1), column.get(0), column.get(1));
    }
    return null;
  }

  public static String cellRangeToA1(Integer rs, Integer re, Integer cs, Integer ce) {
    // A one-cell range yields a single reference, for example row 0 and column 0 give one cell,
    // instead of a corner pair.
    if (rs.equals(re) && cs.equals(ce))
      return CellReferences.toA1(rs, cs);

    return CellReferences.toA1(new int[][]{{rs, cs}, {re, ce}}, false);
  }

  @Override
  public String toString() {
    // Prints column before row: row [2,5] with column [1,3] gives "1,2:3,5 " followed by the A1
    // text. The result is empty when either list is null.
    String base = "";
    if (row != null && column != null) {
      Integer rs = row.get(0);
      Integer re = row.get(1);
      Integer cs = column.get(0);
      Integer ce = column.get(1);

      if (rs.equals(re) && cs.equals(ce)) {
        base = cs + "," + rs + " " + cellRangeToA1(rs, re, cs, ce);
      } else {
        base = cs + "," + rs + ":" + ce + "," + re + " " + cellRangeToA1(rs, re, cs, ce);
      }
    }
    return base;
  }
}
