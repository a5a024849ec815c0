package io.belmezo.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One image. type "1" moves and sizes with cells, "2" moves only, "3" neither; the default box
 * is in px from the sheet's left and top.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ImageConfiguration {

  @JsonInclude(JsonInclude.Include.NON_NULL)
  public static class Crop {
    Float width, height, offsetLeft, offsetTop;
  }

  @JsonInclude(JsonInclude.Include.NON_NULL)
  public static class Border {
    Float width, radius;
    String style, color;
  }

  public String type;
  public String src;
  public Float originWidth, originHeight;

  @JsonProperty("default")
  public RectConfiguration defaultBox;

  Crop crop;
  Boolean isFixedPos;
  Float fixedLeft, fixedTop;
  Border border;
}
