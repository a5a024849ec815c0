/*
 * Rectangle position and size, as boxed floats that stay null when unset.
 */
package io.belmezo.model;

public class RectConfiguration {
  public Float left, top, width, height;
}
