package io.belmezo.model;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * One validation rule. type2 is a boolean for dropdown and an operator string otherwise.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DataVerification {
  public String type;
  public Object type2;
  public String value1;
  public String value2;
  public boolean checked;
  public boolean remote;
  public boolean prohibitInput;
  public boolean hintShow;
  public String hintText;
}
