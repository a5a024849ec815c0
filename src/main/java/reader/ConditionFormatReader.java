package reader;

import io.belmezo.model.LuckysheetConditionformatSave;

import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFSheet;

// STUB (to be written)
public class ConditionFormatReader {

    static List<LuckysheetConditionformatSave> read(XSSFSheet sheet) {
        return null;
    }
}
