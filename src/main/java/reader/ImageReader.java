package reader;

import io.belmezo.model.ImageConfiguration;

import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFSheet;

// STUB (to be written)
public class ImageReader {

    static Map<String, ImageConfiguration> read(XSSFSheet sheet) {
        return null;
    }
}
