/*
 * Per-sheet layout settings: merges keyed by string, row heights and column widths keyed by index,
 * hidden flags, border entries and protection.
 */
package io.belmezo.model;

import java.util.List;
import java.util.Map;

public class ConfigConfiguration {
  public Map<String, MergeCellsConfiguration> merge;
  public Map<Integer, Float> rowlen;
  public Map<Integer, Short> rowhidden;
  public Map<Integer, Float> columnlen;
  public Map<Integer, Short> colhidden;
  public List<BorderInfoConfiguration> borderInfo;

  AuthorityConfiguration authority;

  Map<String, Short> customHeight;
  Map<String, Short> customWidth;
}
