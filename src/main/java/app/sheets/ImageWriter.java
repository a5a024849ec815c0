package app.sheets;

import io.belmezo.model.ImageConfiguration;

import java.io.IOException;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFSheet;

// STUB (to be written)
public class ImageWriter {

    static void write(XSSFSheet sheet, Map<String, ImageConfiguration> images) throws IOException {
    }
}
