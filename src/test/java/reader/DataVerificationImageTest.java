/*
 * Checks that data-verification rules and embedded pictures survive a conversion from JSON to xlsx
 * and back, and where the writer anchors a picture. Test JSON uses single quotes, which are
 * swapped for double quotes just before parsing or converting. img supplies picture entries, and
 * sheet opens the first sheet of a converted workbook with POI.
 */
package reader;

import static org.junit.jupiter.api.Assertions.*;

import io.belmezo.Converter;
import io.belmezo.model.WorkbookConfiguration;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.Base64;
import javax.imageio.ImageIO;
import org.apache.poi.xssf.usermodel.*;
import org.junit.jupiter.api.Test;
import support.ColorResolver;

class DataVerificationImageTest {

    /**
     * Encodes a 3×2 image in format f as a base64 data URL, sets originWidth and originHeight to
     * that size, and splices r in as the remaining fields.
     */
    static String img(String f, String r) throws IOException {
        var o = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 2, 1), f, o);
        return "{'src':'data:image/" + f + ";base64," + Base64.getEncoder().encodeToString(o.toByteArray()) + "','originWidth':3,'originHeight':2," + r + "}";
    }

    static XSSFSheet sheet(String json) throws Exception {
        return new XSSFWorkbook(new ByteArrayInputStream(Converter.jsonToXlsx(json))).getSheetAt(0);
    }

    @Test
    void roundTrip() throws Exception {
        // Rule keys are row_col. The set spans dropdowns, checkboxes, number, text-length,
        // text-content and date rules, plus two pictures in different formats and anchor types.
        var json = ("{'sheets':[{'config':{'columnlen':{'0':50,'1':120}},"
                + "'celldata':[{'r':1,'c':0,'v':'yes'}],'dataVerification':{"
                + "'0_0':{'type':'dropdown','type2':false,'value1':'a,b','hintShow':true,'hintText':'h'},"
                + "'0_1':{'type':'dropdown','type2':false,'value1':'C1:C3'},"
                + "'1_0':{'type':'checkbox','value1':'yes','value2':'n','checked':true},"
                + "'1_1':{'type':'checkbox','value1':'yes','value2':'n'},"
                + "'2_0':{'type':'number','type2':'bw','value1':'1','value2':'9','prohibitInput':true},"
                + "'2_1':{'type':'number_integer','type2':'gte','value1':'2'},"
                + "'2_2':{'type':'number_decimal','type2':'ne','value1':'1.5'},"
                + "'2_3':{'type':'text_length','type2':'nb','value1':'1','value2':'3'},"
                + "'3_0':{'type':'text_content','type2':'include','value1':'a'},"
                + "'3_1':{'type':'text_content','type2':'exclude','value1':'a'},"
                + "'3_2':{'type':'text_content','type2':'equal','value1':'a'},"
                + "'4_1':{'type':'date','type2':'bw','value1':'2020-01-01','value2':'2020-12-31'},"
                + "'4_2':{'type':'date','type2':'nbf','value1':'2021-05-06'}},'images':{'0':"
                + img("png", "'type':'1','default':{'left':80,'top':25.5,'width':100.25,'height':30}")
                + ",'1':" + img("jpeg", "'type':'3','default':{'left':0,'top':0,'width':300,'height':70}")
                + "}}]}").replace('\'', '"');
        var m = ColorResolver.mapper;
        var in = m.readValue(json, WorkbookConfiguration.class).sheets.get(0);
        // Both the source JSON and the write-then-read result are bound to the same model and
        // compared as Jackson trees, so differences in text layout do not matter.
        var back = m.readValue(Converter.xlsxToJson("dv.xlsx", Converter.jsonToXlsx(json), null, null), WorkbookConfiguration.class).sheets.get(0);
        assertEquals(m.valueToTree(in.dataVerification), m.valueToTree(back.dataVerification));
        assertEquals(m.valueToTree(in.images), m.valueToTree(back.images));
    }

    @Test
    void rules() throws Exception {
        // validity 跳过；锚点跨不等列宽、隐藏列
        var s = sheet(("{'sheets':[{'config':{'columnlen':{'0':50,'1':120},'colhidden':{'2':0}},"
                + "'dataVerification':{"
                + "'0_0':{'type':'validity'}},'images':{'0':"
                + img("png", "'default':{'left':180,'top':0,'width':100,'height':19}") + "}}]}").replace('\'', '"'));
        // A sheet whose only rule has type validity makes the reader return null.
        assertNull(DataVerificationReader.read(s));
        var a = ((XSSFPicture) s.getDrawingPatriarch().getShapes().get(0)).getClientAnchor();
        // Offsets are converted from EMU at 9525 per pixel. Columns 0 and 1 end at 50+120=170 px,
        // and hidden column 2 adds nothing, so left 180 falls in column 3 at offset 10. The right
        // edge at 280 falls in column 4 at offset 37, which implies column 3 is 73 px wide.
        assertArrayEquals(new int[]{3, 10, 4, 37, 1, 0}, new int[]{a.getCol1(), Math.round(a.getDx1() / 9525f),
                a.getCol2(), Math.round(a.getDx2() / 9525f), a.getRow2(), a.getDy2()});
    }
}
