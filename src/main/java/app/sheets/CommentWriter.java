/*
 * Turns the annotations collected by CellWriter into POI cell comments. addComments builds a
 * rich-text comment for each entry, takes its author from a "name:\n" prefix in the text or else
 * from the workbook info, and attaches it to the entry's cell. positionComment fills the anchor:
 * each start or end side uses the configured index and offset when its index is not -1, and
 * otherwise a default placed next to the cell and sized from the comment text.
 */
package app.sheets;

import io.belmezo.model.CellValueConfiguration;
import io.belmezo.model.WorkbookConfiguration;

import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.util.Units;
import org.apache.poi.xssf.usermodel.XSSFDrawing;

// 批注（单元格批注）写入
public class CommentWriter {

    // 单条批注：关联单元格 + JSON 批注配置 + 宽高 + 原单元格
    public static class CommentEntry extends CellAnnotationBase {
        /**
         * row and column are captured from the cell when the entry is made, and positionComment
         * uses them to place any side that has no configured position.
         */
        int row;                                          // 单元格行
        int column;                                       // 单元格列
        CellValueConfiguration.Annotation annotation;     // JSON 批注配置
        Cell cell;                                        // POI 单元格

        // 构造函数
        // 参数：c 单元格，ps 批注配置，w 宽，h 高
        public CommentEntry(Cell c, CellValueConfiguration.Annotation ps, float w, float h) {
            super(ps, w, h);
            this.row = c.getRowIndex();
            this.column = c.getColumnIndex();
            this.cell = c;
            this.annotation = ps;
        }
    }

    // 批量添加批注到工作表并挂到对应单元格上
    // 参数：configuration 工作簿配置，creationHelper，list 批注条目列表，patriarch 批注容器（绘图）
    public static void addComments(WorkbookConfiguration configuration, CreationHelper creationHelper,
                                   List<CommentEntry> list, XSSFDrawing patriarch) {

        // 遍历每条批注
        for (var entry : list) {
            var anchor = creationHelper.createClientAnchor();
            // The text is read back from the rich string, so the author split and the size
            // estimate use the same content the comment will show.
            var richText = creationHelper.createRichTextString(entry.annotation.value);
            String initials = null;
            var text = richText.getString();

            // 从批注值中解析作者标识（"作者名:\n内容"）
            if (text != null) {
                // Only the text before the first ":\n" is taken as the author, so
                // "Reviewer:\nCheck totals" gives "Reviewer". The comment body still keeps that
                // prefix, because richText is not changed.
                var parts = text.split(":\n");
                if (parts.length > 1) initials = parts[0];
            }

            // 计算批注位置和尺寸
            positionComment(entry, anchor, text);
            // MOVE_AND_RESIZE makes the comment box move and stretch with the cells it spans.
            anchor.setAnchorType(ClientAnchor.AnchorType.MOVE_AND_RESIZE);

            // 创建批注对象，失败时清除指定位置后重试一次
            Comment cm;
            try {
                cm = patriarch.createCellComment(anchor);
            } catch (Exception e) {
                // On failure all four configured positions are set to -1, so the retry uses the
                // default anchor derived from the cell and the text. The entry keeps these -1
                // values, and a second failure propagates out of addComments.
                entry.startColumn[0] = -1;
                entry.endColumn[0] = -1;
                entry.startRow[0] = -1;
                entry.endRow[0] = -1;
                positionComment(entry, anchor, text);
                cm = patriarch.createCellComment(anchor);
            }

            // 设置批注内容、可见性和作者
            cm.setString(richText);
            cm.setVisible(entry.annotation.isshow);

            // The author prefix takes precedence; otherwise the last modifier is used, then the
            // creator, and with none of these no author is set.
            if (initials == null && configuration.info != null)
                initials = configuration.info.lastmodifiedby != null ? configuration.info.lastmodifiedby
                        : configuration.info.creator;

            if (initials != null)
                cm.setAuthor(initials);

            // 挂到目标单元格
            entry.cell.setCellComment(cm);
        }
    }

    // 计算批注在工作表上的位置（推算起止列行与偏移量）
    // 参数：c 批注条目，anchor 客户端锚点，text 批注文本
    private static void positionComment(CommentEntry c, ClientAnchor anchor, String text) {
        boolean missingEndX = false;   // 缺少终点列标志
        boolean missingEndY = false;   // 缺少终点行标志

        // 起点列偏移
        if (c.startColumn[0] != -1) {
            anchor.setCol1(c.startColumn[0]);
            // Column offsets are px times EMU_PER_PIXEL (9525), so the default start offset is
            // 15 px, 142875 EMU.
            anchor.setDx1(c.startColumn[1] * Units.EMU_PER_PIXEL);
        } else {
            // The default box starts one column right of the cell and one row above it.
            anchor.setCol1(c.column + 1);
            anchor.setDx1(Units.EMU_PER_PIXEL * 15);
        }

        // 终点列偏移（不存在时后面推算）
        if (c.endColumn[0] != -1) {
            anchor.setCol2(c.endColumn[0]);
            anchor.setDx2(c.endColumn[1] * Units.EMU_PER_PIXEL);
        } else {
            missingEndX = true;
        }

        // 起点行偏移
        if (c.startRow[0] != -1) {
            anchor.setRow1(c.startRow[0]);
            anchor.setDy1(c.startRow[1]);
        } else {
            anchor.setRow1(c.row - 1);
            anchor.setDy1(Units.EMU_PER_PIXEL * 5);
        }

        // 终点行偏移（不存在时后面推算）
        if (c.endRow[0] != -1) {
            anchor.setRow2(c.endRow[0]);
            anchor.setDy2(c.endRow[1]);
        } else {
            missingEndY = true;
        }

        // 缺少终点时按批注文本长度推算（每行约60字符折行，超过30字符加宽）
        if (missingEndX || missingEndY) {
            // Example: a comment at column 2, row 10 with text "Note:" plus one 70-character line
            // splits into 2 lines, so h stays 3. The long line sets t to 7 and h to 4, and 70 / 60
            // adds 1, so h becomes 5. The anchor then ends at column 9 and row 15.
            int t = 4;           // 默认终点列偏移量
            int h = 3;           // 默认终点行偏移量
            if (text != null) {
                String[] ln = text.split("\n");
                if (ln.length > 3) h = ln.length;    // 换行行数超过默认高度
                for (String q : ln) {
                    var ll = q.length();
                    // The t < 7 guard means only the first line over 30 characters widens the box
                    // and adds a row; lines over 60 characters keep adding rows.
                    if (ll > 30 && t < 7) {           // 超过30字符一行，增大宽度
                        t = 7;
                        h += 1;
                    }
                    if (ll > 60) h += ll / 60;        // 超过60字符继续折行
                }
            }
            if (missingEndX) {
                anchor.setCol2(c.column + t);
                anchor.setDx2(Units.EMU_PER_PIXEL * 15);
            }
            if (missingEndY) {
                // However long the text is, the bottom edge stays at most 8 rows below the cell.
                anchor.setRow2(c.row + Math.min(h, 8));
                anchor.setDy2(Units.EMU_PER_PIXEL * 5);
            }
        }
    }
}
