package support;

import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellReference;

// A1 引用文本
public class CellReferences {

    // (2, 1) -> "B3"
    public static String toA1(int row, int col) {
        return new CellReference(row, col).formatAsString(false);
    }

    // {{rs, cs}, {re, ce}} -> "A1:D6"，absolute 时为 "$A$1:$D$6"
    public static String toA1(int[][] range, boolean absolute) {
        return new CellRangeAddress(range[0][0], range[1][0], range[0][1], range[1][1]).formatAsString(null, absolute);
    }
}
