/*
 * Sparkline drawing settings: shapes keyed by string with a drawing sequence, offsets and pixel
 * size, function name and range text, and line, spot and bar colors.
 */
package io.belmezo.model;

import java.util.Map;

public class SparklineConfiguration {

  Map<String, Shapes> shapes;
  int[] shapeseq;

  int offsetX;
  int offsetY;

  int pixelWidth;
  int pixelHeight;

  public String funcName;
  public String rangeTxt;

  public String lineColor;
  public String maxSpotColor;
  public String minSpotColor;

  public String barColor;
  public String negBarColor;

  private static class Shapes {
    int id;
    String type;
    Object[] args;
  }
}
