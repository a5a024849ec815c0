/*
 * Builds a whole .xlsx in memory from a WorkbookConfiguration and returns its bytes. It first
 * copies document properties and defined names and sets the default font to 11 pt. Then it writes
 * each sheet in list order through SheetWriter, with style, format and post-process maps shared by
 * all sheets. WorkbookPostProcessor runs once every sheet has been written, and only then is the
 * workbook serialized.
 */
package app.sheets;

import io.belmezo.model.WorkbookConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;

import org.apache.poi.util.LocaleUtil;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

// 工作簿写入：把 WorkbookConfiguration 写成 OOXML (.xlsx)
// 说明：先写元数据、全局命名，再逐个写工作表，最后收尾
public class WorkbookExporter {

    // 把整份工作簿写到字节数组并返回
    // 参数：configuration 序列化好的工作簿配置
    public static byte[] toBytes(WorkbookConfiguration configuration) throws IOException, ParseException {
        // Both resources close when the method returns, after toByteArray has copied the bytes
        // out.
        try (var workbook = new XSSFWorkbook(); var out = new ByteArrayOutputStream()) {
            // 写入文档元数据（作者、创建时间等）
            if (configuration.info != null) {
                var props = workbook.getProperties();
                if (props != null) {
                    var core = props.getCoreProperties();
                    if (core != null) {
                        // Created and modified times must be text in the pattern
                        // java.util.Date.toString produces, read as GMT; text that does not match
                        // makes parse throw ParseException out of toBytes.
                        var format = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
                        format.setTimeZone(TimeZone.getTimeZone("GMT"));

                        if (configuration.info.creator != null)
                            core.setCreator(configuration.info.creator);

                        if (configuration.info.lastmodifiedby != null)
                            core.setLastModifiedByUser(configuration.info.lastmodifiedby);

                        if (configuration.info.createdTime != null)
                            core.setCreated(Optional.of(format.parse(configuration.info.createdTime)));

                        if (configuration.info.modifiedTime != null)
                            core.setModified(Optional.of(format.parse(configuration.info.modifiedTime)));
                    }

                    var ext = props.getExtendedProperties();
                    if (ext != null) {
                        if (configuration.info.appversion != null)
                            ext.setAppVersion(configuration.info.appversion);

                        if (configuration.info.company != null)
                            ext.setCompany(configuration.info.company);
                    }
                }
            }

            // 写入全局命名
            if (configuration.definedNames != null) {
                for (var entry : configuration.definedNames.entrySet()) {
                    // Each map key becomes a workbook-level name, and its value becomes the
                    // formula that name refers to.
                    var name = workbook.createName();
                    if (name != null) {
                        name.setNameName(entry.getKey());
                        name.setRefersToFormula(entry.getValue());
                    }
                }
            }

            // 取用户 locale
            var userLocale = LocaleUtil.getUserLocale();

            // 设置全局字号 & 创建共用对象
            var defaultFont = workbook.getFontAt(0);
            // Font 0 is the workbook's default font, so this size applies wherever no other font
            // is assigned.
            if (defaultFont != null)
                defaultFont.setFontHeightInPoints((short) 11);
            var creationHelper = workbook.getCreationHelper();
            var indexedColorMap = workbook.getStylesSource().getIndexedColors();

            // 共享缓存
            var styleMap = new HashMap<Long, XSSFCellStyle>();
            // These maps live for the whole workbook, so styles and formats built for one sheet
            // are reused by later sheets.
            var formatMap = new HashMap<String, Short>();
            // postProcessMap is passed to every writeSheet call and then to WorkbookPostProcessor,
            // so anything the sheets put in it is handled after the last sheet is written.
            var postProcessMap = new HashMap<Integer, XSSFSheet>();

            // 逐个工作表处理
            var sheetCount = configuration.sheets.size();
            // The loop index is passed as each sheet's position, and sheets are written in list
            // order.
            for (var idx = 0; idx < sheetCount; ++idx)
                SheetWriter.writeSheet(workbook, configuration, configuration.sheets.get(idx),
                        indexedColorMap, idx, styleMap,
                        formatMap, creationHelper, postProcessMap, userLocale);

            // 写完后的收尾处理
            WorkbookPostProcessor.process(configuration, postProcessMap, sheetCount);

            // 序列化为字节流
            workbook.write(out);
            return out.toByteArray();
        }
    }
}
