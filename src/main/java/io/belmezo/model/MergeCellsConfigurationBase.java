/*
 * Size of a merged area in rows and columns. Jackson deduces whether to build this class or
 * MergeCellsConfiguration from the properties present, ignoring unknown ones.
 */
package io.belmezo.model;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSubTypes({@JsonSubTypes.Type(MergeCellsConfiguration.class), @JsonSubTypes.Type(MergeCellsConfigurationBase.class)})
@JsonTypeInfo(use = JsonTypeInfo.Id.DEDUCTION)
public class MergeCellsConfigurationBase {
  public int rs, cs; // number of rows/columns of the merged cell
}
