package io.belmezo.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * Null fields are left out on write. The primitive fields are always written.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CalcChainConfiguration {
  public int r; // Row index
  public int c; // Column index
  public String index;

  List<Object> func;

  public String color; // hexdecimal
  String parent; // cell id of parent as defined by index

  Object chidren; //  {index:...} or [index, index....]

  public int times;

}
