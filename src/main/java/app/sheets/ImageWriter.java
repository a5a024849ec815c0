/*
 * Adds embedded pictures to a sheet from image configurations whose src is a base64 data URL of a
 * PNG or JPEG. For each image, write decodes the bytes into the workbook, turns the default box's
 * pixel edges into cell indices and EMU offsets with locate, and anchors the picture there. locate
 * gets each column width or row height from size, which is public.
 */
package app.sheets;

import io.belmezo.model.ImageConfiguration;

import java.io.IOException;
import java.util.Base64;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.ClientAnchor.AnchorType;
import org.apache.poi.util.Units;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

// 图片写入：按 default 框（px）锚定
public class ImageWriter {

    /**
     * Group 1 is the image subtype and group 2 the base64 payload; DOTALL lets the payload span
     * line breaks, which the MIME decoder skips.
     */
    private static final Pattern DATA_URL = Pattern.compile("data:image/(png|jpe?g);base64,(.*)", Pattern.DOTALL);

    static void write(XSSFSheet sheet, Map<String, ImageConfiguration> images) throws IOException {
        if (images == null)
            return;
        for (var img : images.values()) {
            var b = img.defaultBox;
            // Concatenation turns a null src into text that does not match, so images without a
            // source are skipped.
            var m = DATA_URL.matcher("" + img.src);
            if (b == null || !m.matches())
                continue;
            // jpg and jpeg both map to JPEG.
            var idx = sheet.getWorkbook().addPicture(Base64.getMimeDecoder().decode(m.group(2)),
                    m.group(1).equals("png") ? XSSFWorkbook.PICTURE_TYPE_PNG : XSSFWorkbook.PICTURE_TYPE_JPEG);
            int[] c1 = locate(sheet, b.left, true), r1 = locate(sheet, b.top, false),
                    c2 = locate(sheet, b.left + b.width, true), r2 = locate(sheet, b.top + b.height, false);
            // The argument order is dx1, dy1, dx2, dy2, then col1, row1, col2, row2.
            var anchor = new XSSFClientAnchor(c1[1], r1[1], c2[1], r2[1], c1[0], r1[0], c2[0], r2[0]);
            // Type "2" moves without resizing, "3" neither moves nor resizes, and any other value
            // moves and resizes.
            anchor.setAnchorType("2".equals(img.type) ? AnchorType.MOVE_DONT_RESIZE
                    : "3".equals(img.type) ? AnchorType.DONT_MOVE_AND_RESIZE : AnchorType.MOVE_AND_RESIZE);
            sheet.createDrawingPatriarch().createPicture(anchor, idx);
        }
    }

    // px → {列/行号, EMU 偏移}
    private static int[] locate(XSSFSheet sheet, double px, boolean col) {
        var i = 0;
        var last = col ? SpreadsheetVersion.EXCEL2007.getLastColumnIndex() : SpreadsheetVersion.EXCEL2007.getLastRowIndex();
        // Each size is subtracted while the remaining px still reaches it. For px 150 over 64-px
        // columns: 150 becomes 86, then 22, giving index 2 with 22 px left. Hidden size 0 is
        // always passed, and a point exactly on an edge lands in the next cell at offset 0.
        for (double s; i < last && px >= (s = size(sheet, i, col)); ++i)
            px -= s;
        return new int[]{i, (int) Math.round(px * Units.EMU_PER_PIXEL)};
    }

    // 列宽/行高（px），隐藏为 0；POI gives an unsized column the base width, not defaultColWidth
    public static double size(XSSFSheet sheet, int i, boolean col) {
        if (!col) {
            var row = sheet.getRow(i);
            // A row that does not exist yet has the sheet's default height.
            return Units.pointsToPixel(row == null ? sheet.getDefaultRowHeightInPoints() : row.getZeroHeight() ? 0 : row.getHeightInPoints());
        }
        var c = sheet.getColumnHelper().getColumn(i, false);
        var pr = sheet.getCTWorksheet().getSheetFormatPr();
        // Hidden columns count as 0. A column without its own width uses the sheet default in
        // characters times DEFAULT_CHARACTER_WIDTH.
        return sheet.isColumnHidden(i) ? 0 : (c == null || !c.isSetWidth()) && pr != null && pr.isSetDefaultColWidth()
                ? pr.getDefaultColWidth() * Units.DEFAULT_CHARACTER_WIDTH : sheet.getColumnWidthInPixels(i);
    }
}
