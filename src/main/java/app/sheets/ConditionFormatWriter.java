package app.sheets;

import io.belmezo.model.LuckysheetConditionformatSave;

import java.io.IOException;
import java.util.List;

import org.apache.poi.xssf.usermodel.IndexedColorMap;

import org.apache.poi.xssf.usermodel.XSSFSheet;

// STUB (to be written)
public class ConditionFormatWriter {

    static void write(XSSFSheet sheet, List<LuckysheetConditionformatSave> list, IndexedColorMap map) throws IOException {
    }
}
