package io.belmezo.model;

/**
 * The borders of one cell. value tells it apart from the range form.
 */
public class BorderInfoCellConfiguration extends BorderInfoConfiguration {

  /**
   * One side: a style code (see convertMap) and a color string.
   */
  public static class Border {
    public short style;
    public String color;
  }

  public static class Value {
    public int row_index;
    public int col_index;
    public Border l, r, t, b;
  }

  public Value value;
}
