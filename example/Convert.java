import io.belmezo.Converter;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Converts one file by its extension and writes the result beside it: .xlsx -> .json,
 * .json -> .xlsx.
 */
public class Convert {
  public static void main(String[] args) throws Exception {
    var in = Path.of(args[0]);
    var name = in.getFileName().toString();
    var base = name.substring(0, name.lastIndexOf('.'));
    if (name.endsWith(".xlsx"))
      Files.writeString(in.resolveSibling(base + ".json"), Converter.xlsxToJson(in.toString(), Files.readAllBytes(in), "en-US", null));
    else
      Files.write(in.resolveSibling(base + ".xlsx"), Converter.jsonToXlsx(Files.readString(in)));
  }
}
