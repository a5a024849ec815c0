/*
 * Foreground and background color pairs for the head, two alternating body bands, and the foot.
 */
package io.belmezo.model;

public class LuckysheetAlternateformatSaveModelCustom {

  public static class FcBc {
    public String fc;
    public String bc;
  }

  public FcBc head;
  public FcBc one;
  public FcBc two;
  public FcBc foot;
}
