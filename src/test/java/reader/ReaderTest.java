/*
 * Tests the xlsx-to-JSON reader against a workbook built in memory with POI, and checks that
 * writing the JSON back to xlsx reads again unchanged. book assembles the input, using c to create
 * cells on demand, and at checks JSON-pointer facts against the parsed output. The second test
 * starts from JSON instead, so the reader checks the writer's frozen-pane, sparkline and
 * table-style output.
 */
package reader;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import io.belmezo.Converter;
import java.io.ByteArrayOutputStream;
import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.*;
import org.apache.poi.ss.util.*;
import org.apache.poi.xssf.usermodel.*;
import org.junit.jupiter.api.Test;
import support.ColorResolver;

class ReaderTest {

    // 每项 "JSON 指针=期望文本"
    static void at(JsonNode j, String... facts) {
        // Each fact splits at the first '=', so '/5/v/f==1/0' checks pointer /5/v/f against
        // '=1/0'. asText gives "null" for a JSON null but an empty string for a missing pointer,
        // so '=null' requires an explicit null.
        for (var f : facts)
            assertEquals(f.substring(f.indexOf('=') + 1), j.at(f.substring(0, f.indexOf('='))).asText(), f);
    }

    /**
     * Gets or creates both the row and the cell, so cells can be filled in any order.
     */
    static Cell c(Sheet s, String a1) {
        var a = new CellAddress(a1);
        return CellUtil.getCell(CellUtil.getRow(a.getRow(), s), a.getColumn());
    }

    static byte[] book() throws Exception {
        try (var wb = new XSSFWorkbook(); var out = new ByteArrayOutputStream()) {
            // The writer turns a missing ht into LEFT, so no cell here is GENERAL.
            wb.getCellStyleAt(0).setAlignment(HorizontalAlignment.LEFT);
            var s = wb.createSheet("Data");
            var font = wb.createFont();
            font.setBold(true);
            font.setColor(IndexedColors.RED.index);
            var st = wb.createCellStyle();
            st.setFont(font);
            st.setFillForegroundColor(IndexedColors.GREEN.index);
            st.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            st.setAlignment(HorizontalAlignment.CENTER);
            st.setRotation((short) 90);
            st.setWrapText(true);
            st.setBorderTop(BorderStyle.DASHED);
            st.setTopBorderColor(IndexedColors.BLUE.index);
            c(s, "A1").setCellValue("Name");
            c(s, "A1").setCellStyle(st);
            c(s, "C1").setCellValue(true);
            var rich = new XSSFRichTextString("ab");
            rich.applyFont(0, 1, wb.createFont());
            rich.applyFont(1, 2, font);
            c(s, "D1").setCellValue(rich);
            c(s, "E1").setCellValue("m");
            c(s, "B2").setCellValue(1234.5);
            CellUtil.setCellStyleProperty(c(s, "B2"), CellPropertyType.DATA_FORMAT, (short) 4); // #,##0.00
            c(s, "C2").setCellFormula("1/0");
            c(s, "D2").setCellValue(DateUtil.getJavaDate(45352));
            CellUtil.setCellStyleProperty(c(s, "D2"), CellPropertyType.DATA_FORMAT, (short) 14); // m/d/yy
            c(s, "B3").setCellFormula("B2*2");
            s.getRow(1).setHeightInPoints(30);
            s.createRow(4).setZeroHeight(true);
            s.setColumnWidth(1, 20 * 256);
            s.addMergedRegion(CellRangeAddress.valueOf("E1:F2"));
            s.createFreezePane(1, 2);
            s.createTable(new AreaReference("A1:B3", SpreadsheetVersion.EXCEL2007)).setName("Items");
            // Anchor offsets are in EMU (9525 per pixel), so the comment box starts 10 px into
            // column 2 and 5 px into row 1.
            var comment = s.createDrawingPatriarch().createCellComment(new XSSFClientAnchor(10 * 9525, 5 * 9525, 0, 0, 2, 1, 4, 4));
            comment.setString(new XSSFRichTextString("note"));
            c(s, "B2").setCellComment(comment);

            var two = wb.createSheet("Two");
            two.setActiveCell(new CellAddress("B2"));
            two.setAutoFilter(CellRangeAddress.valueOf("A1:B3"));
            two.setTabColor(new XSSFColor(IndexedColors.RED, null));
            two.setZoom(150);
            two.setDisplayGridlines(false);
            // The reader reports these two calls as hide=1 on sheet 0 and status=1 on sheet 1.
            wb.setActiveSheet(1);
            wb.setSheetHidden(0, true);
            // Stores cached formula results in the file, which appear in the JSON as values such
            // as 2469.0 for B2*2 and #DIV/0! for 1/0.
            wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
            wb.write(out);
            return out.toByteArray();
        }
    }

    @Test
    void xlsxToJsonAndBack() throws Exception {
        // The German locale formats display text, so 1234.5 under #,##0.00 becomes 1.234,50.
        var json = Converter.xlsxToJson("in/book.xlsx", book(), "de-DE", "dd.MM.yyyy");
        var j = ColorResolver.mapper.readTree(json);
        at(j, "/info/name=book");
        at(j.at("/sheets"), "/0/hide=1", "/1/status=1", "/1/color=#ff0000", "/1/zoomRatio=1.5", "/1/showGridLines=0",
                "/1/luckysheet_select_save/0/column_focus=1", "/1/filter_select/row/1=2", "/0/row=5", "/0/column=5");
        // celldata runs row by row: A1, C1, D1, E1, B2, C2, D2, B3 sit at indices 0 to 7.
        at(j.at("/sheets/0/celldata"), "/0/v/v=Name", "/0/v/bl=1", "/0/v/fc=#ff0000", "/0/v/bg=#008000", "/0/v/ht=0",
                "/0/v/tr=4", "/0/v/tb=2", "/1/v/ct/t=b", "/2/v/ct/t=inlineStr", "/2/v/ct/s/1/bl=1", "/3/v/mc/cs=2",
                "/4/v/m=1.234,50", "/4/v/ps/left=290.0", "/4/v/ps/top=45.0", "/4/v/ps/height=115.0",
                "/5/v/v=#DIV/0!", "/5/v/ct/t=e", "/5/v/f==1/0", "/6/v/ct/t=d", "/6/v/m=01.03.2024", "/7/v/f==B2*2", "/7/v/v=2469.0");
        // Sizes are read back in pixels: a 30 pt row becomes 40.0, and a width of 20 characters
        // becomes 140.0.
        at(j.at("/sheets/0"), "/config/merge/0_4/rs=2", "/config/rowlen/1=40.0", "/config/rowhidden/4=0",
                "/config/columnlen/1=140.0", "/config/borderInfo/0/value/t/style=4", "/config/borderInfo/0/value/t/color=#0000ff",
                "/calcChain/1/r=2", "/frozen/type=rangeBoth", "/frozen/range/row_focus=1",
                "/luckysheet_alternateformat_save/0/name=Items", "/luckysheet_alternateformat_save/0/hasRowHeader=true");
        // Writing the read JSON to xlsx and reading it again must give identical text.
        assertEquals(json, Converter.xlsxToJson("in/book.xlsx", Converter.jsonToXlsx(json), "de-DE", "dd.MM.yyyy"));
    }

    // 六种冻结（SheetWriter 的 switch 读回原样）、表格自身样式、迷你图：由写入端写出再读回
    @Test
    void writerPartsReadBack() throws Exception {
        // Sheets F0 to F5 each hold one frozen mode, so sheet i carries frozen[i] and sheet S ends
        // up at index 6.
        String[] frozen = {"{'type':'row'}", "{'type':'column'}", "{'type':'both'}", "{'type':'rangeRow','range':{'row_focus':2}}",
                "{'type':'rangeColumn','range':{'column_focus':3}}", "{'type':'rangeBoth','range':{'row_focus':2,'column_focus':3}}"};
        var json = new StringBuilder("{'sheets':[");
        for (var i = 0; i < 6; ++i)
            json.append("{'name':'F" + i + "','frozen':" + frozen[i] + "},");
        json.append("""
                {'name':'S','celldata':[{'r':0,'c':0,'v':'a'},{'r':0,'c':1,'v':'b'},{'r':0,'c':3,'v':{'spl':
                {'funcName':'COLUMNSPLINES','rangeTxt':'A2:B2','barColor':'#ff0000','negBarColor':'#0000ff'}}}],
                'luckysheet_alternateformat_save':[{'cellrange':{'row':[0,2],'column':[0,1]},'name':'Tab',
                'hasRowHeader':true,'format':{'head':{'fc':'#ffffff','bc':'#336699'},'two':{'bc':'#eeeeee'}}}]}]}""");
        var xlsx = Converter.jsonToXlsx(json.toString().replace('\'', '"'));
        var j = ColorResolver.mapper.readTree(Converter.xlsxToJson("in/book.xlsx", xlsx, null, null));
        for (var i = 0; i < 6; ++i)
            assertEquals(frozen[i].replace('\'', '"'), j.at("/sheets/" + i + "/frozen").toString());
        // The formula is rebuilt from funcName and rangeTxt. Colors the input omitted, such as
        // lineColor, must come back as explicit nulls.
        at(j.at("/sheets/6"), "/celldata/2/v/f==COLUMNSPLINES(A2:B2)", "/celldata/2/v/spl/barColor=#ff0000",
                "/celldata/2/v/spl/negBarColor=#0000ff", "/celldata/2/v/spl/lineColor=null");
        at(j.at("/sheets/6/luckysheet_alternateformat_save/0/format"), "/head/fc=#ffffff", "/head/bc=#336699",
                "/two/bc=#eeeeee", "/one=null");
    }
}
