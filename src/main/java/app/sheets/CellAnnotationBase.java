package app.sheets;

import io.belmezo.model.CellValueConfiguration;

import org.apache.poi.util.Units;

// 批注框位置：由 ps 的 left/top/width/height（px）推算起止列行及偏移
public class CellAnnotationBase {
    // 各为 {索引, 偏移}；ps 无位置时为 {-1, 0}
    int[] startColumn = {-1, 0};
    int[] endColumn = {-1, 0};
    int[] startRow = {-1, 0};
    int[] endRow = {-1, 0};

    // 参数：ps 批注配置，w 单元格所在列宽（px），h 单元格所在行高（px）
    // Columns and rows are taken as all w wide and h high. Column offsets stay px, row offsets
    // are EMU.
    public CellAnnotationBase(CellValueConfiguration.Annotation ps, float w, float h) {
        if (ps.left != null && w > 0) {
            startColumn = new int[]{(int) (ps.left / w), Math.round(ps.left % w)};
            if (ps.width != null)
                endColumn = new int[]{(int) ((ps.left + ps.width) / w), Math.round((ps.left + ps.width) % w)};
        }
        if (ps.top != null && h > 0) {
            startRow = new int[]{(int) (ps.top / h), Units.pixelToEMU(Math.round(ps.top % h))};
            if (ps.height != null)
                endRow = new int[]{(int) ((ps.top + ps.height) / h), Units.pixelToEMU(Math.round((ps.top + ps.height) % h))};
        }
    }
}
