package io.belmezo.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;
import java.util.Objects;

/**
 * The value object of one cell. Null fields are left out on write.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CellValueConfiguration extends CellValueConfigurationBase {

  /**
   * g general, n number, s text, b boolean, d date, e error, inlineStr rich text.
   */
  public enum TType {
    g, n, s, b, d, e, inlineStr
  }

  /**
   * Number format fa and type t; s holds the rich-text runs, each run's text in v.
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public static class CellType {
    public String fa;
    public TType t;
    public List<CellValueConfigurationBase> s;
  }

  /**
   * A comment: its text, whether it is shown, and its box in px.
   */
  public static class Annotation extends RectConfiguration {
    public String value;
    public boolean isshow;
  }

  public CellType ct;
  public Annotation ps;
  public SparklineConfiguration spl;
  public MergeCellsConfigurationBase mc;

  /**
   * Covers every field a cell style is built from, the border included, so equal hashes can
   * share one style.
   */
  public long styleHashCode(BorderInfoCellConfiguration.Value border) {
    var h = Objects.hash(ct == null ? null : ct.fa, bg, fontHashCode(), ht, vt, qp, tr, tb);
    var b = border == null ? 0 : Objects.hash(side(border.l), side(border.r), side(border.t), side(border.b));
    return ((long) h << 32) | (b & 0xffffffffL);
  }

  private static String side(BorderInfoCellConfiguration.Border s) {
    return s == null ? null : s.style + s.color;
  }
}
