/*
 * Reads an .xlsx stream with Apache POI into a WorkbookConfiguration. read() fills document info
 * and global names, builds one DataFormatter and an optional date format, then calls readSheet()
 * for each sheet in workbook order. readSheet() collects sheet settings, sizes and cells into a
 * TreeMap keyed by CellKeys, so celldata comes out sorted by row, then column. Merges, comments
 * and sparklines join the same map through entry(), which creates an empty value on first use.
 * Conditional formats, validations and images are read by their own readers, which share hex(),
 * range() and extension().
 */
package reader;

import app.sheets.SheetWriter;
import app.util.CellKeys;

import io.belmezo.model.BorderInfoCellConfiguration;
import io.belmezo.model.BorderInfoConfiguration;
import io.belmezo.model.CalcChainConfiguration;
import io.belmezo.model.CellConfiguration;
import io.belmezo.model.CellRange;
import io.belmezo.model.CellValueConfiguration;
import io.belmezo.model.CellValueConfigurationBase;
import io.belmezo.model.ConfigConfiguration;
import io.belmezo.model.FrozenConfiguration;
import io.belmezo.model.LuckysheetAlternateformatSave;
import io.belmezo.model.LuckysheetAlternateformatSaveModelCustom;
import io.belmezo.model.MergeCellsConfiguration;
import io.belmezo.model.SheetConfiguration;
import io.belmezo.model.SparklineConfiguration;
import io.belmezo.model.WorkbookConfiguration;
import io.belmezo.model.CellValueConfiguration.TType;

import support.ReadOptions;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;

import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.SheetVisibility;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.util.LocaleUtil;
import org.apache.poi.util.Units;
import org.apache.poi.xssf.model.StylesTable;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFTable;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.STTableStyleType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

// 工作簿读取：把 .xlsx 读成 WorkbookConfiguration（写入端 app.sheets 的镜像）
public class WorkbookReader {

    // 参数：filePath 文件路径（取工作簿名），stream xlsx 字节流，opts 读取选项
    public static WorkbookConfiguration read(String filePath, InputStream stream, ReadOptions opts) throws IOException {
        try (var workbook = new XSSFWorkbook(stream)) {
            var cfg = new WorkbookConfiguration();

            // 文档元数据
            var props = workbook.getProperties();
            var core = props.getCoreProperties();
            // Times are rendered in GMT with English day and month names, whatever the reader's
            // locale.
            var time = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
            time.setTimeZone(TimeZone.getTimeZone("GMT"));
            // The name is the path without its directories and last extension, so
            // dir/Report.v2.xlsx gives Report.v2.
            cfg.info.name = filePath.replaceAll("^.*[/\\\\]|\\.[^.]*$", "");
            cfg.info.creator = core.getCreator();
            cfg.info.lastmodifiedby = core.getLastModifiedByUser();
            cfg.info.createdTime = core.getCreated() == null ? null : time.format(core.getCreated());
            cfg.info.modifiedTime = core.getModified() == null ? null : time.format(core.getModified());
            cfg.info.company = props.getExtendedProperties().getCompany();
            cfg.info.appversion = props.getExtendedProperties().getAppVersion();

            // 全局命名；内置名（筛选区等）属于工作表，由各自部分读写
            cfg.definedNames = new LinkedHashMap<>();
            for (var n : workbook.getAllNames())
                if (!n.getNameName().startsWith("_xlnm."))
                    cfg.definedNames.put(n.getNameName(), n.getRefersToFormula());

            // 显示文本的区域设置
            var locale = opts.languageTag() != null ? Locale.forLanguageTag(opts.languageTag()) : LocaleUtil.getUserLocale();
            var formatter = new DataFormatter(locale);
            // Formula cells are shown with their cached result and are not re-evaluated.
            formatter.setUseCachedValuesForFormulaCells(true);
            // With no date format, date cells are left to the DataFormatter.
            var dateFormat = opts.dateFormat() == null ? null : new SimpleDateFormat(opts.dateFormat(), locale);

            for (var i = 0; i < workbook.getNumberOfSheets(); ++i)
                cfg.sheets.add(readSheet(workbook, cfg, i, formatter, dateFormat));
            return cfg;
        }
    }

    // 读取一个工作表
    private static SheetConfiguration readSheet(XSSFWorkbook workbook, WorkbookConfiguration wb, int i,
                                                DataFormatter formatter, SimpleDateFormat dateFormat) {
        var sheet = workbook.getSheetAt(i);
        var ws = sheet.getCTWorksheet();
        var cfg = new SheetConfiguration();
        cfg.name = sheet.getSheetName();
        cfg.index = String.valueOf(i);
        // order equals the sheet's position, so WorkbookPostProcessor keeps the sheets in this
        // order when writing back.
        cfg.order = i;
        // Only the workbook's active sheet gets status 1. Hidden and very hidden sheets both read
        // as hide 1.
        cfg.status = (short) (workbook.getActiveSheetIndex() == i ? 1 : 0);
        cfg.hide = (short) (workbook.getSheetVisibility(i) == SheetVisibility.VISIBLE ? 0 : 1);
        cfg.color = hex(sheet.getTabColor());
        cfg.row = sheet.getLastRowNum() + 1;

        // 默认行高、列宽（px）；未给出时取工作簿默认值，与写入端相同
        var pr = ws.getSheetFormatPr();
        cfg.defaultRowHeight = pr != null ? (float) Units.pointsToPixel(pr.getDefaultRowHeight()) : wb.default_row_height;
        // Whole px like columnlen: the chars the writer stores do not give the same float back.
        cfg.defaultColWidth = pr != null && pr.isSetDefaultColWidth()
                ? Math.round(pr.getDefaultColWidth() * Units.DEFAULT_CHARACTER_WIDTH) : wb.default_col_width;

        // 视图：网格线、缩放、活动单元格
        cfg.showGridLines = sheet.isDisplayGridlines() ? 1 : 0;
        var views = ws.getSheetViews();
        // Zoom becomes a ratio, so zoomScale 150 gives 1.5. It is 1 when there is no sheet view.
        cfg.zoomRatio = views == null || views.sizeOfSheetViewArray() == 0 ? 1 : views.getSheetViewArray(0).getZoomScale() / 100.0;
        var active = sheet.getActiveCell();
        if (active != null) {
            // The active cell becomes a one-cell selection focused on that cell.
            var s = range(new CellRangeAddress(active.getRow(), active.getRow(), active.getColumn(), active.getColumn()));
            s.row_focus = active.getRow();
            s.column_focus = active.getColumn();
            cfg.luckysheet_select_save = List.of(s);
        }

        var config = cfg.config = new ConfigConfiguration();
        config.merge = new LinkedHashMap<>();
        config.rowlen = new HashMap<>();
        config.rowhidden = new HashMap<>();
        config.columnlen = new HashMap<>();
        config.colhidden = new HashMap<>();
        config.borderInfo = new ArrayList<>();
        cfg.calcChain = new ArrayList<>();

        // 列宽、隐藏列；到末列的条目只是整片格式，不计
        for (var cols : ws.getColsArray())
            for (var col : cols.getColArray())
                if (col.getMax() < SpreadsheetVersion.EXCEL2007.getMaxColumns()) {
                    cfg.column = Math.max(cfg.column, (int) col.getMax());
                    for (var c = (int) col.getMin() - 1; c < col.getMax(); ++c) {
                        // A hidden column's width is a placeholder unless marked custom.
                        if (col.isSetWidth() && (col.getCustomWidth() || !col.getHidden()))
                            config.columnlen.put(c, (float) Math.round(col.getWidth() * Units.DEFAULT_CHARACTER_WIDTH));
                        if (col.getHidden())
                            config.colhidden.put(c, (short) 0);
                    }
                }

        // 行高、隐藏行、单元格（按行列排序）
        var cells = new TreeMap<Long, CellConfiguration>();
        // Rows are read only up to cfg.row. Only rows with an explicit height get a rowlen entry,
        // converted from points to px.
        for (var r = 0; r < cfg.row; ++r) {
            var row = sheet.getRow(r);
            if (row == null)
                continue;
            if (row.getCTRow().isSetHt())
                config.rowlen.put(r, (float) Units.pointsToPixel(row.getHeightInPoints()));
            if (row.getZeroHeight())
                config.rowhidden.put(r, (short) 0);
            // getLastCellNum is one past the last cell, so column stays a count. A row with no
            // cells gives -1 and leaves it unchanged.
            cfg.column = Math.max(cfg.column, row.getLastCellNum());
            for (var cell : row)
                readCell(cell, cfg, cells, formatter, dateFormat);
        }

        // 合并单元格：config.merge 与左上角单元格的 mc 为同一对象
        for (var m : sheet.getMergedRegions()) {
            var mc = new MergeCellsConfiguration();
            mc.r = m.getFirstRow();
            mc.c = m.getFirstColumn();
            // rs and cs are inclusive spans, so A1:B3 gives rs 3 and cs 2.
            mc.rs = m.getLastRow() - mc.r + 1;
            mc.cs = m.getLastColumn() - mc.c + 1;
            config.merge.put(mc.r + "_" + mc.c, mc);
            entry(cells, mc.r, mc.c).mc = mc;
        }

        // 批注：写入端把每列都当作本列宽 w、每行都当作本行高 h；列偏移 px*9525，行偏移 EMU
        for (var e : sheet.getCellComments().entrySet()) {
            var r = e.getKey().getRow();
            var c = e.getKey().getColumn();
            var cm = e.getValue();
            var a = cm.getClientAnchor();
            // A comment's column or row with no size entry falls back to the sheet default.
            var w = config.columnlen.getOrDefault(c, cfg.defaultColWidth);
            var h = config.rowlen.getOrDefault(r, cfg.defaultRowHeight);
            var ps = new CellValueConfiguration.Annotation();
            ps.value = cm.getString().getString();
            ps.isshow = cm.isVisible();
            // For example, col1 2, dx1 19050 EMU and w 64 give left 2*64 + 2 = 130 px. Width and
            // height then subtract the start corner computed the same way.
            ps.left = a.getCol1() * w + (float) a.getDx1() / Units.EMU_PER_PIXEL;
            ps.top = a.getRow1() * h + (float) a.getDy1() / Units.EMU_PER_PIXEL;
            ps.width = a.getCol2() * w + (float) a.getDx2() / Units.EMU_PER_PIXEL - ps.left;
            ps.height = a.getRow2() * h + (float) a.getDy2() / Units.EMU_PER_PIXEL - ps.top;
            entry(cells, r, c).ps = ps;
        }

        // Sparklines are read before celldata is copied from the map, so their cells are included.
        readSparklines(sheet, cells);
        cfg.celldata = new ArrayList<>(cells.values());

        // 冻结：与 SheetWriter 的 switch 相反
        var pane = sheet.getPaneInformation();
        if (pane != null && pane.isFreezePane()) {
            int rows = pane.getHorizontalSplitPosition(), cols = pane.getVerticalSplitPosition();
            var f = cfg.frozen = new FrozenConfiguration();
            // A split of exactly one row, one column, or both gives the plain types; any other
            // split is a range type. For example, 3 rows and 0 columns gives rangeRow with
            // row_focus 2 and no column_focus.
            f.type = rows == 1 && cols == 0 ? "row" : rows == 0 && cols == 1 ? "column" : rows == 1 && cols == 1 ? "both"
                    : cols == 0 ? "rangeRow" : rows == 0 ? "rangeColumn" : "rangeBoth";
            if (f.type.startsWith("range")) {
                f.range = new CellRange();
                f.range.row_focus = rows > 0 ? rows - 1 : null;
                f.range.column_focus = cols > 0 ? cols - 1 : null;
            }
        }

        // 自动筛选
        if (ws.isSetAutoFilter())
            cfg.filter_select = range(CellRangeAddress.valueOf(ws.getAutoFilter().getRef()));

        // 表格
        cfg.luckysheet_alternateformat_save = new ArrayList<>();
        // Each table becomes an alternate-format entry over its full range, header and totals rows
        // included. Its colors come from the stylesheet's table style of the same name.
        for (var t : sheet.getTables()) {
            var alt = new LuckysheetAlternateformatSave();
            alt.cellrange = range(new CellRangeAddress(t.getStartRowIndex(), t.getEndRowIndex(), t.getStartColIndex(), t.getEndColIndex()));
            alt.name = t.getName();
            alt.displayName = t.getDisplayName();
            alt.hasRowHeader = t.getHeaderRowCount() > 0;
            alt.hasRowFooter = t.getTotalsRowCount() > 0;
            alt.format = tableStyle(workbook.getStylesSource(), t);
            cfg.luckysheet_alternateformat_save.add(alt);
        }

        // 条件格式、数据验证、图片
        cfg.luckysheet_conditionformat_save = ConditionFormatReader.read(sheet);
        cfg.dataVerification = DataVerificationReader.read(sheet);
        cfg.images = ImageReader.read(sheet);
        return cfg;
    }

    // 一个单元格：有值或非默认样式时登记
    private static void readCell(Cell cell, SheetConfiguration cfg, TreeMap<Long, CellConfiguration> cells,
                                 DataFormatter formatter, SimpleDateFormat dateFormat) {
        var style = (XSSFCellStyle) cell.getCellStyle();
        var type = cell.getCellType();
        // Style index 0 is the workbook default, so only blank cells that use it are skipped.
        if (type == CellType.BLANK && style.getIndex() == 0)
            return;
        int r = cell.getRowIndex(), c = cell.getColumnIndex();
        var v = entry(cells, r, c);
        v.ct = new CellValueConfiguration.CellType();
        v.ct.fa = style.getDataFormatString();

        // 公式：按缓存结果的类型取值
        if (type == CellType.FORMULA) {
            v.f = "=" + cell.getCellFormula();
            // From here on, type is the cached result type, so the switch reads the last computed
            // value. Each formula cell also gets a calcChain entry carrying the sheet index.
            type = cell.getCachedFormulaResultType();
            var calc = new CalcChainConfiguration();
            calc.r = r;
            calc.c = c;
            calc.index = cfg.index;
            cfg.calcChain.add(calc);
        }

        // 值与类型
        switch (type) {
            case NUMERIC -> {
                v.v = cell.getNumericCellValue();
                // Numeric cells with a date format are typed d, but the stored value stays the
                // serial number.
                v.ct.t = DateUtil.isCellDateFormatted(cell) ? TType.d : TType.n;
            }
            case BOOLEAN -> {
                v.v = cell.getBooleanCellValue();
                v.ct.t = TType.b;
            }
            case ERROR -> {
                // Error codes become their display text, such as #DIV/0!.
                v.v = FormulaError.forInt(cell.getErrorCellValue()).getString();
                v.ct.t = TType.e;
            }
            // Strings and styled blanks land here. Text with formatting runs becomes inlineStr,
            // split into runs. Otherwise the type is s when the format is "@" and g when it is
            // not, and only string cells get a value.
            default -> {
                var text = (XSSFRichTextString) cell.getRichStringCellValue();
                if (text.numFormattingRuns() > 0) {
                    v.ct.t = TType.inlineStr;
                    v.ct.s = runs(text);
                } else {
                    v.ct.t = "@".equals(v.ct.fa) ? TType.s : TType.g;
                    if (type == CellType.STRING)
                        v.v = text.getString();
                }
            }
        }
        // Blank cells get no display text. Date cells use the caller's date format when one is
        // given; everything else uses the DataFormatter.
        if (type != CellType.BLANK)
            v.m = v.ct.t == TType.d && dateFormat != null ? dateFormat.format(cell.getDateCellValue()) : formatter.formatCellValue(cell);

        // 样式：StyleWriter / FontResolver 的反向映射
        if (style.getFillPattern() == FillPatternType.SOLID_FOREGROUND)
            v.bg = hex(style.getFillForegroundColorColor());
        font(v, style.getFont());
        // Alignments other than left, right and center, such as general or justify, leave ht null;
        // the same holds for vt below.
        v.ht = switch (style.getAlignment()) {
            case LEFT -> (short) 1;
            case RIGHT -> (short) 2;
            case CENTER -> (short) 0;
            default -> null;
        };
        v.vt = switch (style.getVerticalAlignment()) {
            case TOP -> (short) 1;
            case BOTTOM -> (short) 2;
            case CENTER -> (short) 0;
            default -> null;
        };
        v.qp = flag(style.getQuotePrefixed());
        // Index 0 is never chosen. When no TEXT_ROTATIONS entry matches the rotation, tr stays
        // unset.
        for (short k = 1; k < CellValueConfigurationBase.TEXT_ROTATIONS.length; ++k)
            if (CellValueConfigurationBase.TEXT_ROTATIONS[k] == style.getRotation())
                v.tr = k;
        // tb is 2 for wrap, 0 for shrink-to-fit and 1 otherwise; wrap wins when both are set.
        v.tb = (short) (style.getWrapText() ? 2 : style.getShrinkToFit() ? 0 : 1);

        // 边框：每个有边框的单元格一条 cell 条目
        var b = new BorderInfoCellConfiguration.Value();
        b.row_index = r;
        b.col_index = c;
        b.l = side(style.getBorderLeft(), style.getLeftBorderXSSFColor());
        b.r = side(style.getBorderRight(), style.getRightBorderXSSFColor());
        b.t = side(style.getBorderTop(), style.getTopBorderXSSFColor());
        b.b = side(style.getBorderBottom(), style.getBottomBorderXSSFColor());
        // A cell with no border on any side adds no border entry.
        if (b.l != null || b.r != null || b.t != null || b.b != null) {
            var info = new BorderInfoCellConfiguration();
            info.rangeType = BorderInfoConfiguration.RangeType.cell;
            info.value = b;
            cfg.config.borderInfo.add(info);
        }
    }

    // 富文本：每段一个条目；首段之前的文字为无字体字段的一段
    private static List<CellValueConfigurationBase> runs(XSSFRichTextString text) {
        var list = new ArrayList<CellValueConfigurationBase>();
        var s = text.getString();
        var n = text.numFormattingRuns();
        // k = -1 stands for the text before the first run, and empty spans are skipped. For
        // example, "abcdef" with runs at 2 and 4 gives "ab" with no font, then "cd" and "ef".
        for (var k = -1; k < n; ++k) {
            var start = k < 0 ? 0 : text.getIndexOfFormattingRun(k);
            var end = k + 1 < n ? text.getIndexOfFormattingRun(k + 1) : s.length();
            if (end <= start)
                continue;
            var run = new CellValueConfigurationBase();
            var f = k < 0 ? null : text.getFontOfFormattingRun(k);
            if (f != null)
                font(run, f);
            run.v = s.substring(start, end);
            list.add(run);
        }
        return list;
    }

    /**
     * Any non-zero underline style reads as un 1, and size is in whole points.
     */
    private static void font(CellValueConfigurationBase v, XSSFFont f) {
        v.ff = f.getFontName();
        v.fc = hex(f.getXSSFColor());
        v.bl = flag(f.getBold());
        v.it = flag(f.getItalic());
        v.cl = flag(f.getStrikeout());
        v.un = flag(f.getUnderline() != 0);
        v.fs = f.getFontHeightInPoints();
    }

    private static Short flag(boolean b) {
        return (short) (b ? 1 : 0);
    }

    // 一条边：样式编号为 convertMap 中的下标
    private static BorderInfoCellConfiguration.Border side(BorderStyle style, XSSFColor color) {
        if (style == BorderStyle.NONE)
            return null;
        var b = new BorderInfoCellConfiguration.Border();
        // The code is the BorderStyle's position in convertMap; a style absent from it gives -1.
        b.style = (short) Arrays.asList(BorderInfoConfiguration.convertMap).indexOf(style);
        b.color = hex(color);
        return b;
    }

    // 表格自身样式：head/one/two/foot 的 dxf 字色与底色（TableColumns.addElement 的反向）
    private static LuckysheetAlternateformatSaveModelCustom tableStyle(StylesTable styles, XSSFTable table) {
        var css = styles.getCTStylesheet();
        // Also gives null at the end when no custom table style in the stylesheet has the table's
        // style name.
        if (table.getStyleName() == null || !css.isSetTableStyles())
            return null;
        for (var style : css.getTableStyles().getTableStyleArray()) {
            if (!style.getName().equals(table.getStyleName()))
                continue;
            var format = new LuckysheetAlternateformatSaveModelCustom();
            for (var e : style.getTableStyleElementArray()) {
                if (!e.isSetDxfId())
                    continue;
                // Elements without a dxf are skipped. Colors are resolved through the workbook's
                // indexed color map.
                var dxf = styles.getDxfAt((int) e.getDxfId());
                var fcBc = new LuckysheetAlternateformatSaveModelCustom.FcBc();
                if (dxf.isSetFont() && dxf.getFont().sizeOfColorArray() > 0)
                    fcBc.fc = hex(XSSFColor.from(dxf.getFont().getColorArray(0), styles.getIndexedColors()));
                if (dxf.isSetFill() && dxf.getFill().isSetPatternFill() && dxf.getFill().getPatternFill().isSetBgColor())
                    fcBc.bc = hex(XSSFColor.from(dxf.getFill().getPatternFill().getBgColor(), styles.getIndexedColors()));
                // Only the header, first stripe, second stripe and total row elements are kept;
                // other element types are ignored.
                switch (e.getType().intValue()) {
                    case STTableStyleType.INT_HEADER_ROW -> format.head = fcBc;
                    case STTableStyleType.INT_FIRST_ROW_STRIPE -> format.one = fcBc;
                    case STTableStyleType.INT_SECOND_ROW_STRIPE -> format.two = fcBc;
                    case STTableStyleType.INT_TOTAL_ROW -> format.foot = fcBc;
                    default -> { }
                }
            }
            return format;
        }
        return null;
    }

    // 迷你图：SheetWriter.writeSparklines 的反向，落到目标单元格的 spl 与 f
    private static void readSparklines(XSSFSheet sheet, TreeMap<Long, CellConfiguration> cells) {
        var ext = (Element) extension(sheet, SheetWriter.SPARKLINE_URI);
        if (ext == null)
            return;
        var name = sheet.getSheetName();
        // The range may carry the sheet name quoted, with apostrophes doubled, or bare. Either
        // prefix is stripped, so 'My Sheet'!A1:E1 gives A1:E1; references to other sheets stay
        // whole.
        var quoted = "'" + name.replace("'", "''") + "'!";
        var groups = ext.getElementsByTagNameNS(SheetWriter.X14, "sparklineGroup");
        for (var g = 0; g < groups.getLength(); ++g) {
            var group = (Element) groups.item(g);
            var type = group.getAttribute("type");
            var lines = group.getElementsByTagNameNS(SheetWriter.X14, "sparkline");
            for (var k = 0; k < lines.getLength(); ++k) {
                var line = (Element) lines.item(k);
                var spl = new SparklineConfiguration();
                // Group types column and stacked map to COLUMNSPLINES and WINLOSSSPLINES. Any
                // other type, or none, gives LINESPLINES.
                spl.funcName = "column".equals(type) ? "COLUMNSPLINES" : "stacked".equals(type) ? "WINLOSSSPLINES" : "LINESPLINES";
                var f = text(line, "f");
                spl.rangeTxt = f.startsWith(quoted) ? f.substring(quoted.length())
                        : f.startsWith(name + "!") ? f.substring(name.length() + 1) : f;
                var series = color(group, "colorSeries");
                // The series color goes to lineColor for line sparklines and to barColor for the
                // others.
                if (spl.funcName.equals("LINESPLINES"))
                    spl.lineColor = series;
                else
                    spl.barColor = series;
                spl.negBarColor = color(group, "colorNegative");
                spl.maxSpotColor = color(group, "colorHigh");
                spl.minSpotColor = color(group, "colorLow");
                // The cell named by sqref gets the sparkline and a matching formula, for example
                // =LINESPLINES(A1:E1).
                var ref = new CellReference(text(line, "sqref"));
                var v = entry(cells, ref.getRow(), ref.getCol());
                v.spl = spl;
                v.f = "=" + spl.funcName + "(" + spl.rangeTxt + ")";
            }
        }
    }

    // xm 元素的文本（XmlBeans DOM 不支持 getTextContent）
    private static String text(Element e, String name) {
        // Takes the first matching element's first child text, so the element must exist.
        return e.getElementsByTagNameNS(SheetWriter.XM, name).item(0).getFirstChild().getNodeValue();
    }

    // x14 颜色元素的 rgb（ARGB）→ "#rrggbb"
    private static String color(Element group, String name) {
        var list = group.getElementsByTagNameNS(SheetWriter.X14, name);
        // Only an 8-digit ARGB rgb attribute gives a color, so FF3366CC gives #3366cc. A missing
        // element or attribute gives null.
        var rgb = list.getLength() > 0 ? ((Element) list.item(0)).getAttribute("rgb") : "";
        return rgb.length() == 8 ? "#" + rgb.substring(2).toLowerCase(Locale.ROOT) : null;
    }

    // 颜色 → "#rrggbb"（去掉 alpha），无 rgb 时为 null
    static String hex(XSSFColor color) {
        var argb = color == null ? null : color.getARGBHex();
        // The first two hex digits are the alpha, so FFFF0000 gives #ff0000.
        return argb == null ? null : "#" + argb.substring(2).toLowerCase(Locale.ROOT);
    }

    static CellRange range(CellRangeAddress a) {
        var range = new CellRange();
        range.fillCellRange(a.getFirstRow(), a.getLastRow(), a.getFirstColumn(), a.getLastColumn());
        return range;
    }

    // 取已登记的单元格值，无则新建
    private static CellValueConfiguration entry(TreeMap<Long, CellConfiguration> cells, int r, int c) {
        // Keys come from CellKeys.key, so the map iterates row by row, then column by column, and
        // celldata keeps that order.
        return cells.computeIfAbsent(CellKeys.key(r, c), k -> {
            var cell = new CellConfiguration();
            cell.r = r;
            cell.c = c;
            cell.vObj = new CellValueConfiguration();
            return cell;
        }).vObj;
    }

    // 取工作表 extLst 中指定 uri 的扩展节点，无则返回 null
    static Node extension(XSSFSheet sheet, String uri) {
        // Only the sheet's own extLst is searched, and the first ext with a matching uri is
        // returned.
        var ws = sheet.getCTWorksheet();
        if (ws.isSetExtLst())
            for (var ext : ws.getExtLst().getExtArray())
                if (uri.equals(ext.getUri()))
                    return ext.getDomNode();
        return null;
    }
}
