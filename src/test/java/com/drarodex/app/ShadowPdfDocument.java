/*
 * Replaces the platform PDF renderer in tests: startPage gives a canvas backed by a new bitmap,
 * finishPage records that bitmap with its page info, and writeTo turns the recorded bitmaps into a
 * minimal PDF built by hand. Pages must be started and finished in turn, because only the latest
 * bitmap is kept as current.
 */
package com.drarodex.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the platform's PDF renderer, which Robolectric does not implement (its native calls
 * do nothing, so startPage reports a closed document). Each page's canvas draws on a bitmap, and
 * writeTo writes a PDF with one page per finished page, showing that bitmap. Tests use it with
 * {@code @Config(shadows = ShadowPdfDocument.class)}.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    /**
     * Parallel lists: the page info and bitmap at the same index belong to the same finished page.
     */
    private final List<PdfDocument.PageInfo> pages = new ArrayList<>();
    private final List<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Bitmap of the page last started; finishPage stores whatever is here, so a page must be
     * finished before the next one starts.
     */
    private Bitmap current;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) throws ReflectiveOperationException {
        current = Bitmap.createBitmap(pageInfo.getPageWidth(), pageInfo.getPageHeight(), Bitmap.Config.ARGB_8888);
        // Filled white so unpainted areas show as white instead of transparent black.
        current.eraseColor(Color.WHITE);
        // The Page constructor is not public, so it is called through reflection to give callers a
        // real Page object.
        Constructor<PdfDocument.Page> page = PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
        page.setAccessible(true);
        return page.newInstance(new Canvas(current), pageInfo);
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        pages.add(page.getInfo());
        bitmaps.add(current);
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        return pages;
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        // The whole file is built in memory so that the buffer size at each point is the byte
        // offset the cross-reference table needs.
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        int count = bitmaps.size();
        write(pdf, "%PDF-1.4\n");
        // Objects: 1 catalog, 2 page tree, then per page: page, content, image.
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // Page objects take ids 3, 6, 9 and so on, because each page adds three objects; two
            // pages give "3 0 R 6 0 R".
            kids.append(3 + 3 * i).append(" 0 R ");
        }
        object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
        object(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + count + " >>");
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = bitmaps.get(i);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int first = 3 + 3 * i;
            object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height + "] /Contents "
                    + (first + 1) + " 0 R /Resources << /XObject << /Im0 " + (first + 2) + " 0 R >> >> >>");
            // The image is drawn in a unit square, so scaling by width and height fills the page.
            byte[] content = ("q " + width + " 0 0 " + height + " 0 0 cm /Im0 Do Q").getBytes(StandardCharsets.US_ASCII);
            stream(pdf, offsets, "<< /Length " + content.length + " >>", content);
            byte[] image = rgb(bitmap);
            stream(pdf, offsets, "<< /Type /XObject /Subtype /Image /Width " + width + " /Height " + height
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length " + image.length + " >>", image);
        }
        // Byte position of the cross-reference table, written after startxref.
        int xref = pdf.size();
        // Entry 0 is the required free entry, so the table holds one more entry than there are
        // objects.
        write(pdf, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            // Each entry is exactly 20 bytes (10-digit offset, generation, flag, space and
            // newline), as the table format needs.
            write(pdf, String.format("%010d 00000 n \n", offset));
        }
        write(pdf, "trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        pdf.writeTo(out);
    }

    private static byte[] rgb(Bitmap bitmap) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(bytes)) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                for (int x = 0; x < bitmap.getWidth(); x++) {
                    int pixel = bitmap.getPixel(x, y);
                    // Alpha is dropped; three bytes per pixel, row by row from the top, match the
                    // DeviceRGB image with 8 bits per component.
                    deflater.write(Color.red(pixel));
                    deflater.write(Color.green(pixel));
                    deflater.write(Color.blue(pixel));
                }
            }
        }
        return bytes.toByteArray();
    }

    private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String body) throws IOException {
        // The object number is the count after adding, so objects are numbered in the order
        // written; the calls in writeTo must follow the ids used for the page list.
        offsets.add(pdf.size());
        write(pdf, offsets.size() + " 0 obj\n" + body + "\nendobj\n");
    }

    private static void stream(ByteArrayOutputStream pdf, List<Integer> offsets, String dictionary, byte[] data) throws IOException {
        offsets.add(pdf.size());
        write(pdf, offsets.size() + " 0 obj\n" + dictionary + "\nstream\n");
        pdf.write(data);
        write(pdf, "\nendstream\nendobj\n");
    }

    private static void write(ByteArrayOutputStream pdf, String text) throws IOException {
        // ISO-8859-1 gives one byte per character, so written lengths and offsets match the text.
        pdf.write(text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
