package reader;

import io.belmezo.model.WorkbookConfiguration;

import support.ReadOptions;

import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.w3c.dom.Node;

// 工作簿读取：把 .xlsx 读成 WorkbookConfiguration
public class CellAnnotationBase {

    // 参数：filePath 文件路径（取工作簿名），stream xlsx 字节流，opts 读取选项
    public static WorkbookConfiguration read(String filePath, InputStream stream, ReadOptions opts) throws IOException {
        throw new UnsupportedOperationException("issue 4: XLSX -> JSON reader");
    }

    // 取工作表 extLst 中指定 uri 的扩展节点，无则返回 null
    static Node extension(XSSFSheet sheet, String uri) {
        var ws = sheet.getCTWorksheet();
        if (ws.isSetExtLst())
            for (var ext : ws.getExtLst().getExtArray())
                if (uri.equals(ext.getUri()))
                    return ext.getDomNode();
        return null;
    }
}
