package app.sheets;

import io.belmezo.model.DataVerification;

import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFSheet;

// STUB (to be written)
public class DataVerificationWriter {

    static void write(XSSFSheet sheet, Map<String, DataVerification> map) {
    }
}
