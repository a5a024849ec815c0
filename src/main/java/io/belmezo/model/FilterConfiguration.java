package io.belmezo.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Map;

/**
 * The filter set on one column: the condition, the rows it hides and the filter range.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FilterConfiguration {

  @JsonInclude(JsonInclude.Include.NON_NULL)
  public static class Caljs {
    public String value;
    public String text;
    public String type;
    public String value1;
    public String value2;
  }

  public Caljs caljs;
  public Map<String, Integer> rowhidden;
  public boolean optionstate;
  public int cindex;
  public int str, edr, stc, edc;
}
