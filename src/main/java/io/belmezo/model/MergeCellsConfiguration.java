package io.belmezo.model;

/**
 * Adds the top-left position r, c to the size held in the base class.
 */
public class MergeCellsConfiguration extends MergeCellsConfigurationBase {

  public int r;  //row index of the upper left cell in the merged cell range
  public int c;

}
