/*
 * One alternating-row format: the range it covers, head, band and foot colors, header and footer
 * switches, and names.
 */
package io.belmezo.model;

public class LuckysheetAlternateformatSave {

  //  [{"cellrange":[{"column":[1,10],"row":[1,6]}],"format":{
// "head":{"bc":"#366092","fc":"#000","b":false,"i":false,"u":false,"s":false},
// "one":{"bc":"#b6dde8"},"two":{"bc":"#dce6f1"},
// "foot":{"bc":"#000","fc":"#fff","b":false,"i":false,"u":false,"s":false}}}]
  public CellRange cellrange;

  /**
   * The head, one, two and foot color pairs, as in the sample above.
   */
  public LuckysheetAlternateformatSaveModelCustom format;

  public boolean hasRowHeader;
  public boolean hasRowFooter;
  public String displayName;
  public String name;

}
