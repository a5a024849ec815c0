/*
 * Style and content fields shared by cell values, plus a hash over a subset of them.
 */
package io.belmezo.model;

import java.util.Objects;

public class CellValueConfigurationBase {
  public static final short[] TEXT_ROTATIONS = new short[]{0, 45, 135, 255, 90, 180};

  public String bg;
  public String ff;
  public String fc;
  public Short bl, it, fs, cl, un;
  public Short vt, ht, qp, tr;

  public short tb;

  public Object v;
  public String m;
  public String f;

  /**
   * Combines only ff, fc, bl, it, fs, cl and un, so values that differ only in bg, vt, ht, tb or
   * content share a hash.
   */
  public int fontHashCode() {
    return Objects.hash(ff, fc, bl, it, fs, cl, un);
  }
}
