/*
 * Turns each picture anchored in a sheet's drawing into an ImageConfiguration keyed by its count
 * so far: "0", "1" and so on. Shapes that are not pictures, or that lack a client anchor, are
 * skipped. Positions are the sum of the column widths or row heights before the anchor cell, taken
 * from the image writer's size(), plus the anchor's EMU offset.
 */
package reader;

import static app.sheets.ImageWriter.size;

import io.belmezo.model.ImageConfiguration;
import io.belmezo.model.RectConfiguration;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.poi.util.Units;
import org.apache.poi.xssf.usermodel.XSSFPicture;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.w3c.dom.Element;

// 图片读取：data URL、像素尺寸、default 框（px）、锚定类型
public class ImageReader {

    static Map<String, ImageConfiguration> read(XSSFSheet sheet) {
        var map = new LinkedHashMap<String, ImageConfiguration>();
        var drawing = sheet.getDrawingPatriarch();
        for (var shape : drawing == null ? List.of() : drawing.getShapes()) {
            if (!(shape instanceof XSSFPicture p) || p.getClientAnchor() == null)
                continue;
            var a = p.getClientAnchor();
            var bytes = p.getPictureData().getData();
            var img = new ImageConfiguration();
            img.src = "data:" + p.getPictureData().getMimeType() + ";base64," + Base64.getEncoder().encodeToString(bytes);
            try {
                var bi = ImageIO.read(new ByteArrayInputStream(bytes));
                img.originWidth = (float) bi.getWidth();
                img.originHeight = (float) bi.getHeight();
            } catch (Exception e) {
                // 无法解码：无原始尺寸
            }
            double x = pos(sheet, a.getCol1(), a.getDx1(), true), y = pos(sheet, a.getRow1(), a.getDy1(), false);
            var b = img.defaultBox = new RectConfiguration();
            b.left = round(x);
            b.top = round(y);
            // Width and height are the far anchor corner minus the near one, so they span every
            // column or row in between.
            b.width = round(pos(sheet, a.getCol2(), a.getDx2(), true) - x);
            b.height = round(pos(sheet, a.getRow2(), a.getDy2(), false) - y);
            // editAs：twoCell（缺省）/ oneCell / absolute
            var editAs = ((Element) p.getCTPicture().getDomNode().getParentNode()).getAttribute("editAs");
            img.type = editAs.equals("oneCell") ? "2" : editAs.equals("absolute") ? "3" : "1";
            map.put("" + map.size(), img);
        }
        return map.isEmpty() ? null : map;
    }

    // 列/行 i 起点 + EMU 偏移 → px
    private static double pos(XSSFSheet sheet, int i, int emu, boolean col) {
        // For example, column 2 with offset 19050 EMU gives 2 px plus the sizes of columns 1 and
        // 0.
        double px = (double) emu / Units.EMU_PER_PIXEL;
        while (i > 0)
            px += size(sheet, --i, col);
        return px;
    }

    private static Float round(double px) {
        // Rounds to two decimals, so 12.3456 gives 12.35.
        return Math.round(px * 100) / 100f;
    }
}
