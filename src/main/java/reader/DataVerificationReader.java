package reader;

import io.belmezo.model.DataVerification;

import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFSheet;

// STUB (to be written)
public class DataVerificationReader {

    static Map<String, DataVerification> read(XSSFSheet sheet) {
        return null;
    }
}
