/*
 * Root of the JSON model that Converter reads and writes: document info, workbook-wide default
 * sizes, defined names and the ordered sheet list. Fields start at the constant defaults 73, 19,
 * 46 and 140, so JSON that omits them keeps those values.
 */
package io.belmezo.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WorkbookConfiguration {

  private static final int DEFAULT_COLUMN_WIDTH = 73;
  private static final int DEFAULT_ROW_HEIGHT = 19;

  private static final int WORKBOOK_CELLS_LEFT = 46;
  private static final int WORKBOOK_CELLS_TOP = 140;

  public static class Info {
    public String name;
    public String creator;
    public String lastmodifiedby;
    public String createdTime;
    public String modifiedTime;
    public String company;
    public String appversion; //e.g.: "11.2.3"
  }

  /**
   * Created up front so callers can set info fields without a null check.
   */
  public Info info = new Info();
  public float default_col_width = DEFAULT_COLUMN_WIDTH; // default column width
  public float default_row_height = DEFAULT_ROW_HEIGHT; // default cell height
  public String workbook_name;

  public int workbook_cells_left = WORKBOOK_CELLS_LEFT; // left width
  public int workbook_cells_top = WORKBOOK_CELLS_TOP; // top height

  public Map<String, String> definedNames;

  /**
   * Starts empty rather than null; list order is the sheet order in the file.
   */
  public List<SheetConfiguration> sheets = new ArrayList<>(); // sheets in the file
}
