package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import org.junit.Test;

public class StringTableTest {

    static void loadStrings() throws Exception {
        InputStream in = StringTableTest.class.getResourceAsStream("/strings.bin");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        StringTable.load(out.toByteArray());
    }

    @Test
    public void shippedTableGivesTheMenuTextsAndRangeErrors() throws Exception {
        loadStrings();
        assertEquals("Plan route", StringTable.getString(489));
        assertEquals("Inbox", StringTable.getString(556));
        assertEquals("** 5000 out of range", StringTable.getString(5000));
    }
}
