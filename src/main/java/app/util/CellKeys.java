/*
 * Packs row and column into one long, ordered by row then column.
 */
package app.util;

// 单元格键：行号占高 32 位，列号占低 32 位
public class CellKeys {

    public static long key(int r, int c) {
        return ((long) r << 32) | (c & 0xffffffffL);
    }
}
