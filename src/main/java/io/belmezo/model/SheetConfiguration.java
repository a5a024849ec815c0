package io.belmezo.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * These keys are skipped on read and never written. Cell content travels in celldata, not data.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties({"jfgird_select_save", "data"
        , "visibledatarow", "visibledatacolumn"
})
public class SheetConfiguration {

  // Defaults apply when the JSON omits a key: name Sheet1, status 1, scroll 0, zoomRatio 1,
  // showGridLines 1.
  public String name = "Sheet1";
  public String color; //Sheet tab color 
  public String index; //Sheet index, e.g.: 1

  public short status = 1;        // The currently active sheet, e.g.: 1
  public int order;

  // Boxed, so an absent value is left out on write.
  public Short hide; // whether to hide sheet

  public int row;             //row count, e.g.: 100    
  public int column;

  public float defaultRowHeight;         //  Custom default row height, e.g.: 19
  public float defaultColWidth;             //  Custom default column width, e.g.: 73

  Integer ch_width; //Left column bar width, e.g.: 46
  Integer rh_height;            //Top bar height bar, e.g.: 20

  public List<CellConfiguration> celldata; //cell data array

  public ConfigConfiguration config; // sheet info detailed configuration information;

  // scroll bar position
  public int scrollLeft = 0;
  public int scrollTop = 0;

  // Cell area selection information, e.g.: [{"row":[0,41],"column":[0,7]}] 
  public List<CellRange> luckysheet_selection_range;

  public List<CellRange> luckysheet_select_save;

  public Map<String, DataVerification> dataVerification;

  public List<CalcChainConfiguration> calcChain;

  public Boolean isPivotTable;
  public PivotTableConfiguration pivotTable;

  public CellRange filter_select; // [{row filter: [start, end], column filter: [start, end]}]

  // LinkedHashMap keeps the JSON order of the filter entries.
  public LinkedHashMap<String, FilterConfiguration> filter;

  public List<LuckysheetAlternateformatSave> luckysheet_alternateformat_save;
  List<LuckysheetAlternateformatSaveModelCustom> luckysheet_alternateformat_save_modelCustom;

  public List<LuckysheetConditionformatSave> luckysheet_conditionformat_save;

  public FrozenConfiguration frozen;

  public List<ChartConfiguration> chart; // chart array

  Object hyperlink;

  // Display ratio, e.g.: 1 = 100%
  public double zoomRatio = 1;

  List<Object> dynamicArray;

  public Map<String, ImageConfiguration> images;

  public int showGridLines = 1;
}
