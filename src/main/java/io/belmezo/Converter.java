/*
 * Converts between XLSX bytes and a pretty-printed JSON workbook model, with WorkbookConfiguration
 * as the shared intermediate form and ColorResolver.mapper as the one ObjectMapper used for both
 * parsing and writing. xlsxToJson wraps the bytes in a stream and passes it, with ReadOptions
 * built from the language tag and date format, to WorkbookReader. jsonToXlsx parses the JSON into
 * the model and hands it to WorkbookExporter.toBytes. Both static conversions print the failure to
 * standard error and rethrow the same exception.
 */
package io.belmezo;

import app.sheets.WorkbookExporter;

import support.ColorResolver;
import support.ReadOptions;

import reader.WorkbookReader;

import com.fasterxml.jackson.core.JsonProcessingException;

import io.belmezo.model.WorkbookConfiguration;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;

public class Converter {

  public static String xlsxToJson(String filePath, byte[] xlsxBytes, String languageTag, String dateFormat) throws IOException {
    try (ByteArrayInputStream stream = new ByteArrayInputStream(xlsxBytes)) {
      ReadOptions opts = new ReadOptions(languageTag, dateFormat);
      WorkbookConfiguration workbook = WorkbookReader.read(filePath, stream, opts);
      return ColorResolver.mapper.writerFor(WorkbookConfiguration.class).withDefaultPrettyPrinter().writeValueAsString(workbook);
    } catch (Exception e) {
      System.err.println("Error converting XLSX to JSON: " + e.getMessage());
      e.printStackTrace();
      // Rethrowing the caught Exception compiles only because its checked types are already
      // covered by the method's throws clause.
      throw e;
    }
  }

  /**
   * Round-trips JSON through the model without touching XLSX, so the output shows only what the
   * model keeps; unlike the static methods it does not log failures.
   */
  public String jsonToXlsxTestDownloadJson(String input) throws JsonProcessingException {
    WorkbookConfiguration model = ColorResolver.mapper.readerFor(WorkbookConfiguration.class).readValue(input);
    return ColorResolver.mapper.writerFor(WorkbookConfiguration.class).withDefaultPrettyPrinter().writeValueAsString(model);
  }

  public static byte[] jsonToXlsx(String json) throws IOException, ParseException {
    try {
      WorkbookConfiguration workbook = ColorResolver.mapper.readerFor(WorkbookConfiguration.class).readValue(json);
      return WorkbookExporter.toBytes(workbook);
    } catch (Exception e) {
      System.err.println("Error converting JSON to XLSX: " + e.getMessage());
      e.printStackTrace();
      throw e;
    }
  }
}
