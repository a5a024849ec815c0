package io.belmezo.model;

import support.ColorResolver;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.core.JsonProcessingException;

import com.fasterxml.jackson.databind.JsonNode;

// the cell content key "v" holds either a plain string or a value object,
// so it is mapped through JsonSetter/JsonGetter

public class CellConfiguration {

  public int r = 0;
  public int c = 0;

  @JsonIgnore public CellValueConfiguration vObj;
  @JsonIgnore public String vStr;

  @JsonSetter("v")
  public void setV(JsonNode n) throws JsonProcessingException {
    // Text goes to vStr. Any other node with at least one entry is read as CellValueConfiguration.
    // Nodes with no entries, including value nodes such as numbers, set neither field.
    if (n.isTextual()) {
      vStr = n.asText();
    } else if (!n.isEmpty()) {
      vObj = ColorResolver.mapper.treeToValue(n, CellValueConfiguration.class);
    }
  }

  @JsonGetter("v")
  public Object getV() {
    // vObj wins when both are set. With neither set, v is written as null.
    if (vObj != null)
      return vObj;
    else
      return vStr;
  }

}
