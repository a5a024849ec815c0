/*
 * Runs once after every sheet is written. It reorders the workbook's sheets by each sheet
 * configuration's order, makes the first status-1 sheet in that order active and selected, then
 * hides sheets whose hide is 1. postProcessMap and configuration.sheets share one index, so map
 * entry i must be the sheet written from configuration.sheets.get(i).
 */
package app.sheets;

import io.belmezo.model.WorkbookConfiguration;

import java.util.Comparator;
import java.util.Map;
import java.util.stream.IntStream;

import org.apache.poi.xssf.usermodel.XSSFSheet;

// 收尾处理：全部工作表写完后排序、设活动表、隐藏
public class WorkbookPostProcessor {

    // 参数：configuration 工作簿配置，postProcessMap 工作表序号 → XSSFSheet（SheetWriter 写入），sheetCount 工作表数
    public static void process(WorkbookConfiguration configuration, Map<Integer, XSSFSheet> postProcessMap, int sheetCount) {
        if (sheetCount == 0)
            return;
        var workbook = postProcessMap.get(0).getWorkbook();

        // 按 order 排序（order 相同时保持原顺序）
        var sorted = IntStream.range(0, sheetCount).boxed()
                .sorted(Comparator.comparingInt(i -> configuration.sheets.get(i).order)).toList();
        // Sheets are moved by name into position pos. For example, orders [2,0,1] give sorted
        // [1,2,0].
        for (var pos = 0; pos < sheetCount; ++pos)
            workbook.setSheetOrder(postProcessMap.get(sorted.get(pos)).getSheetName(), pos);

        // 活动表：第一个 status 为 1 的工作表
        for (var i : sorted) {
            if (configuration.sheets.get(i).status == 1) {
                // The index is looked up after the reordering, since positions have changed.
                var index = workbook.getSheetIndex(postProcessMap.get(i));
                workbook.setActiveSheet(index);
                workbook.setSelectedTab(index);
                break;
            }
        }

        // 隐藏工作表
        for (var i = 0; i < sheetCount; ++i) {
            var hide = configuration.sheets.get(i).hide;
            if (hide != null && hide == 1)
                workbook.setSheetHidden(workbook.getSheetIndex(postProcessMap.get(i)), true);
        }
    }
}
