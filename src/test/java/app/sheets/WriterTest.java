/*
 * Tests the JSON-to-XLSX path end to end and two of its steps on their own. The first test
 * converts one workbook description with Converter.jsonToXlsx, reopens the bytes with XSSFWorkbook
 * and checks sheet order, visibility, properties, cell values, styles, borders, sizes, tables,
 * sparklines and view settings. The other tests call SheetWriter.borderMap and
 * WorkbookPostProcessor.process directly on models read with the shared ColorResolver.mapper, and
 * check that a creation time that cannot be parsed surfaces as a ParseException.
 */
package app.sheets;

import static org.junit.jupiter.api.Assertions.*;

import io.belmezo.Converter;
import io.belmezo.model.ConfigConfiguration;
import io.belmezo.model.WorkbookConfiguration;

import support.ColorResolver;

import java.io.ByteArrayInputStream;
import java.text.ParseException;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

class WriterTest {

    /**
     * Three sheets whose order fields differ from their array positions, so sorting, the status
     * flag and the hide flag can all be checked; the Data sheet carries one example of each cell
     * and sheet feature the first test asserts.
     */
    static final String JSON = """
        {"info":{"creator":"ann","createdTime":"Mon Dec 01 10:00:00 GMT 2025"},
         "sheets":[{"name":"Data","order":1,"status":0,"color":"#ff0000","zoomRatio":1.5,"showGridLines":0,
          "celldata":[
           {"r":0,"c":0,"v":{"ct":{"fa":"0.00","t":"n"},"v":1.5,"bl":1,"fc":"#990000","bg":"#00ff00",
             "ps":{"left":92,"top":10,"width":91,"height":48,"value":"hi","isshow":true}}},
           {"r":0,"c":1,"v":{"ct":{"fa":"General","t":"e"},"v":"#DIV/0!"}},
           {"r":0,"c":2,"v":{"ct":{"t":"inlineStr","s":[{"v":"ab","bl":1},{"v":"cd","fc":"#0000ff"}]}}},
           {"r":1,"c":0,"v":{"f":"=A1*2","v":3,"ct":{"t":"n"}}},
           {"r":1,"c":1,"v":"plain"},
           {"r":2,"c":0,"v":{"v":"Name","ct":{"t":"s"}}},{"r":2,"c":1,"v":{"v":"Qty","ct":{"t":"s"}}},
           {"r":4,"c":0,"v":{"v":"Total","ct":{"t":"s"}}},{"r":4,"c":1,"v":{"f":"=SUBTOTAL(109,B4)","ct":{"t":"n"}}},
           {"r":6,"c":0,"v":{"f":"=LINESPLINES(A1:B1)","spl":{"funcName":"LINESPLINES","rangeTxt":"A1:B1","lineColor":"#123456"}}}],
          "config":{"merge":{"8_0":{"r":8,"c":0,"rs":2,"cs":2}},"rowlen":{"0":30},"columnlen":{"0":120},"rowhidden":{"7":0},
           "borderInfo":[{"rangeType":"range","borderType":"border-outside","style":1,"color":"#000","range":[{"row":[10,11],"column":[0,1]}]},
            {"rangeType":"cell","value":{"row_index":3,"col_index":3,"l":{"style":10,"color":"rgb(255, 0, 0)"}}}]},
          "frozen":{"type":"rangeBoth","range":{"row_focus":0,"column_focus":1}},"filter_select":{"row":[0,4],"column":[0,2]},
          "luckysheet_select_save":[{"row":[1,1],"column":[1,1],"row_focus":1,"column_focus":1}],
          "luckysheet_alternateformat_save":[{"cellrange":{"row":[2,4],"column":[0,1]},"name":"Stock","displayName":"Stock",
            "hasRowHeader":true,"hasRowFooter":true,"format":{"head":{"fc":"#000","bc":"#366092"},"foot":{"bc":"#000"}}}]},
          {"name":"Front","order":0,"status":1},{"name":"Gone","order":2,"status":0,"hide":1}]}
        """;

    @Test
    void jsonToXlsxWritesTheWholeWorkbook() throws Exception {
        // The bytes are read back through POI rather than inspected as XML, so every assert below
        // checks what a spreadsheet reader would see.
        var wb = new XSSFWorkbook(new ByteArrayInputStream(Converter.jsonToXlsx(JSON)));
        // Front has order 0 and status 1, so it must come first and be active even though it is
        // second in the array.
        assertEquals("Front", wb.getSheetName(0));
        assertEquals(0, wb.getActiveSheetIndex());
        // Gone has order 2 and hide 1, so after sorting the hidden sheet sits at index 2.
        assertTrue(wb.isSheetHidden(2));
        assertEquals("ann", wb.getProperties().getCoreProperties().getCreator());

        var s = wb.getSheet("Data");
        var a1 = s.getRow(0).getCell(0);
        assertEquals(1.5, a1.getNumericCellValue());
        assertEquals("0.00", a1.getCellStyle().getDataFormatString());
        assertTrue(a1.getCellStyle().getFont().getBold());
        // The fill takes the bg colour "#00ff00" with full alpha added, giving the ARGB hex
        // FF00FF00.
        assertEquals("FF00FF00", a1.getCellStyle().getFillForegroundColorColor().getARGBHex());
        assertEquals("hi", a1.getCellComment().getString().getString());
        assertEquals(CellType.ERROR, s.getRow(0).getCell(1).getCellType());
        assertEquals("#DIV/0!", s.getRow(0).getCell(1).getErrorCellString());
        // The inline runs "ab" (bold) and "cd" (blue) are joined; index 1 falls in the first run
        // and index 2 is the first character of the second.
        var rich = (XSSFRichTextString) s.getRow(0).getCell(2).getRichStringCellValue();
        assertEquals("abcd", rich.getString());
        assertTrue(rich.getFontAtIndex(1).getBold());
        assertEquals("FF0000FF", rich.getFontAtIndex(2).getXSSFColor().getARGBHex());
        // The leading "=" of the JSON formula is not kept, since POI holds formulas without it.
        assertEquals("A1*2", s.getRow(1).getCell(0).getCellFormula());
        // A bare string as v, with no ct, still becomes a string cell.
        assertEquals("plain", s.getRow(1).getCell(1).getStringCellValue());
        // Border style code 10 from the single-cell entry is expected to come out as
        // MEDIUM_DASH_DOT.
        assertEquals(BorderStyle.MEDIUM_DASH_DOT, s.getRow(3).getCell(3).getCellStyle().getBorderLeft());
        // The border-outside range covers rows 10 to 11 and columns 0 to 1, so its top-left cell
        // gets a thin top edge from style 1.
        assertEquals(BorderStyle.THIN, s.getRow(10).getCell(0).getCellStyle().getBorderTop());
        // Merge key 8_0 with rs 2 and cs 2 spans rows 8 to 9 and columns 0 to 1, which is A9:B10
        // in one-based A1 form.
        assertEquals("A9:B10", s.getMergedRegion(0).formatAsString());
        // rowlen is in pixels and POI reports points; 30 px is 22.5 pt, and multiplying by 4/3
        // gives 30 again.
        assertEquals(30, Math.round(s.getRow(0).getHeightInPoints() * 4 / 3));
        assertEquals(120, Math.round(s.getColumnWidthInPixels(0)));
        assertTrue(s.getRow(7).getZeroHeight());

        // The alternate format over rows 2 to 4 and columns 0 to 1 becomes a table: row 2 supplies
        // the column names, row 4 the totals row with its label and SUBTOTAL formula, and the name
        // plus "Style" is the expected style name.
        var table = s.getTables().get(0);
        assertEquals("Stock", table.getName());
        assertEquals("Qty", table.getCTTable().getTableColumns().getTableColumnArray(1).getName());
        assertEquals("Total", table.getCTTable().getTableColumns().getTableColumnArray(0).getTotalsRowLabel());
        assertEquals("StockStyle", table.getStyleName());
        // The spl entry on row 6 must yield a worksheet extension that refers to the sparkline
        // source range with the quoted sheet name.
        assertTrue(s.getCTWorksheet().getExtLst().xmlText().contains("'Data'!A1:B1"));

        // Each split sits one past its focus index: column_focus 1 gives a split at 2 and
        // row_focus 0 gives a split at 1.
        assertEquals(2, s.getPaneInformation().getVerticalSplitPosition());
        assertEquals(1, s.getPaneInformation().getHorizontalSplitPosition());
        // filter_select rows 0 to 4 and columns 0 to 2 become the autofilter A1:C5.
        assertEquals("A1:C5", s.getCTWorksheet().getAutoFilter().getRef());
        assertEquals("B2", s.getActiveCell().formatAsString());
        // zoomRatio 1.5 is stored as the percentage 150.
        assertEquals(150, s.getCTWorksheet().getSheetViews().getSheetViewArray(0).getZoomScale());
        assertFalse(s.isDisplayGridlines());
        assertEquals("FFFF0000", s.getTabColor().getARGBHex());
    }

    @Test
    void rangeBordersExpandPerBorderType() throws Exception {
        // Three range entries on the 2-by-2 block at rows 0 to 1 and columns 0 to 1: inside edges
        // with style 1, a top edge with style 2, and border-none on cell (1,1).
        var config = ColorResolver.mapper.readValue("""
            {"borderInfo":[{"rangeType":"range","borderType":"border-inside","style":1,"color":"#000","range":[{"row":[0,1],"column":[0,1]}]},
             {"rangeType":"range","borderType":"border-top","style":2,"color":"#000","range":[{"row":[0,1],"column":[0,1]}]},
             {"rangeType":"range","borderType":"border-none","range":[{"row":[1,1],"column":[1,1]}]}]}""", ConfigConfiguration.class);
        var map = SheetWriter.borderMap(config);
        // The top-left cell gets the inner right and bottom edges plus the top edge, but no left
        // edge, since no entry draws the block's outer left side.
        var topLeft = map.get(app.util.CellKeys.key(0, 0));
        assertEquals(1, topLeft.r.style);
        assertEquals(1, topLeft.b.style);
        assertEquals(2, topLeft.t.style);
        assertNull(topLeft.l);
        // The asserts expect the inner horizontal edge to be held only as the upper cell's bottom,
        // so the lower-left cell has neither a top nor a bottom edge.
        var bottomLeft = map.get(app.util.CellKeys.key(1, 0));
        assertNull(bottomLeft.b);
        assertNull(bottomLeft.t);
        // border-none removes the map entry for cell (1,1) altogether rather than leaving it with
        // empty edges.
        assertFalse(map.containsKey(app.util.CellKeys.key(1, 1)));
    }

    @Test
    void postProcessorOrdersActivatesAndHides() throws Exception {
        // Sheet a is listed first but has order 2, b has order 0 and hide 1, and c has order 1 and
        // no status.
        var cfg = ColorResolver.mapper.readValue("""
            {"sheets":[{"name":"a","order":2,"status":0},{"name":"b","order":0,"hide":1,"status":0},{"name":"c","order":1}]}""",
                WorkbookConfiguration.class);
        var wb = new XSSFWorkbook();
        // The map keys are the positions at which the sheets were created, which match the indices
        // of cfg.sheets.
        var sheets = new java.util.HashMap<Integer, XSSFSheet>();
        for (var i = 0; i < 3; ++i)
            sheets.put(i, wb.createSheet(cfg.sheets.get(i).name));
        WorkbookPostProcessor.process(cfg, sheets, 3);
        assertEquals("b", wb.getSheetName(0));
        assertEquals("a", wb.getSheetName(2));
        // With no sheet marked status 1, the asserts expect index 1, sheet c, to be active, while
        // the hidden b at index 0 is not.
        assertEquals(1, wb.getActiveSheetIndex());
        assertTrue(wb.isSheetHidden(0));
        assertFalse(wb.isSheetHidden(1));
    }

    @Test
    void badCreatedTimeThrowsParseException() {
        // The createdTime text "yesterday" does not parse as a date, and the conversion is
        // expected to fail with ParseException rather than return a workbook.
        assertThrows(ParseException.class, () -> Converter.jsonToXlsx("{\"info\":{\"createdTime\":\"yesterday\"},\"sheets\":[]}"));
    }
}
