/*
 * Renders an overtime report as a PDF file and returns the file's absolute path. The constructor
 * picks Letter or A4 page dimensions from the default locale's country and derives the margin, row
 * height and column width from them. execute then draws a text header, a seven-column table with
 * one row per MyOvertime, an optional signature block and a footer on each page, and starts a new
 * page when the next row would run past the bottom. Each drawing helper takes the current y, draws
 * there and returns the height it used, so execute keeps a running y and adds each returned value.
 * A page must be finished before the next is started, and the document is written once after the
 * last page is finished.
 */
package com.drarodex.app.reports.myovertime;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.drarodex.app.R;
import com.drarodex.app.utils.FileUtil;
import com.drarodex.app.utils.PreferenceManager;
import com.drarodex.app.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * State set in the constructor is read by every drawing helper, and startNewPage resets startX and
 * startY for each page.
 */
class DoPdf {

    /**
     * Page size in PDF points, chosen once in the constructor; the pages, margin, row height and
     * column width all derive from these two values.
     */
    final int kDefaultPageHeight;
    final int kDefaultPageWidth;
    /**
     * With height 842 and width 595, A4 pages are taller than wide; Letter is 612 wide by 792
     * high.
     */
    final int kPageHeight_A4_Landscape = 842;
    final int kPageWidth_A4_Landscape = 595;
    final int kPageHeight_LETTER_Landscape = 792;
    final int kPageWidth_LETTER_Landscape = 612;

    final int kDefineMaxRowStartPage = 20;
    final int kDefineMaxRowNormalPage = 23;
    final int kHeaderPosition = 60;
    final int kTopHeaderPosition = 120;
    final int kMargin = 30;
    final int kTextMargin = 20;
    final int kTextMarginAdjust = 2;
    final int kRowHeight = 10;
    final int kTableRowHeight = 16;
    final int kMaximumLimit = 200;
    final int kGraphStart = 140;
    final int kGraphArea = 400;
    final int kYAxisPosition = 350;
    final float kScaleX = (float) 0.2;
    final int kTableGap = kMaximumLimit;
    final int kXOrigin = 305;
    final int kResultRowHeight = 60;
    final int kPageGap = 30;
    final int kMaximum = 480;

    private boolean isDecimal = false;
    private Date fromDate;
    private Date toDate;
    /**
     * Format code read from preferences and passed with isDecimal to Util.convertPeriodToString
     * for every period cell.
     */
    private int totalValueFormat;
    private int pageMargin;
    private int rowHeight;
    private DateFormat formatter = Util.getDateShortFormat();
    /**
     * Full path of the output file, which execute writes exactly as given.
     */
    private final String FILE;
    private int lineMargin = 10;
    private int lineWidth = 3;
    private Context context;
    private ArrayList<MyOvertime> myOvertimes;
    private final String range;
    private final String startRange;
    private final String endRange;
    /**
     * Content box of a page: startX and startY are the left and top margin, stopX and stopY the
     * right and bottom edges inside the margin.
     */
    private int startX, startY, stopX, stopY;
    private Paint textPaint;
    private Paint linePaint;
    private static final int CELL_PADDING = 3;
    /**
     * Table columns in header and row order: weekday, date, total, offset, balance, cumulative and
     * break.
     */
    private static final int COL_NUM = 7;
    private int tableColumnWidth;
    private ArrayList<String> savedFileNames = new ArrayList<String>();
    private String companyName, userName;

    public DoPdf(Context context, String file, ArrayList<MyOvertime> myOvertimes, boolean isDecimal, String startRange,
                 String endRange, String range, Date fromDate, Date toDate) {

        // US and Canada get Letter size and every other country gets A4; the choice depends only
        // on the default locale at construction.
        if(Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("CA")) {
            kDefaultPageHeight = kPageHeight_LETTER_Landscape;
            kDefaultPageWidth = kPageWidth_LETTER_Landscape;
        } else {
            kDefaultPageHeight = kPageHeight_A4_Landscape;
            kDefaultPageWidth = kPageWidth_A4_Landscape;
        }

        FILE = file;
        this.context = context;
        this.myOvertimes = myOvertimes;
        this.range = range;
        this.startRange = startRange;
        this.endRange = endRange;
        this.context = context;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.isDecimal = isDecimal;
        totalValueFormat = PreferenceManager.getInstance(context).getTotalValueFormat();

        this.context = context;

        // Five percent of the width, truncated: 612 gives 30 on Letter and 595 gives 29 on A4.
        pageMargin = (int) (kDefaultPageWidth * 0.05f);

        // Minimum row height, 792 / 45 = 17 on Letter and 842 / 45 = 18 on A4; a row grows past it
        // when its text wraps.
        rowHeight = (int) (kDefaultPageHeight / 45.0f);

        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(10);

        linePaint = new Paint();
        linePaint.setStrokeWidth(1);
        linePaint.setColor(context.getResources().getColor(R.color.caldroid_darker_gray));

        startX = startY = pageMargin;
        // Integer division drops the remainder: on Letter (612 - 60) / 7 = 78, so the seven
        // columns span 546 points and end at x = 576, while stopX is 582.
        tableColumnWidth = (kDefaultPageWidth - pageMargin * 2) / COL_NUM;
        stopX = kDefaultPageWidth - pageMargin;
        stopY =  kDefaultPageHeight - pageMargin;

        companyName = PreferenceManager.getInstance(context).getHeadingCompanyName();
        userName = PreferenceManager.getInstance(context).getHeadingUserName();
    }

    public String execute() {
        DateFormat dateFormat = Util.getLongDateFormat(context);
        // PrintedPdfDocument needs print attributes, but pages are started with the PageInfo built
        // in startNewPage, which sets each page's size, so the Letter media size here does not set
        // the page dimensions.
        PrintAttributes printAttrs = new PrintAttributes.Builder().
                setColorMode(PrintAttributes.COLOR_MODE_COLOR).
                setMediaSize(PrintAttributes.MediaSize.NA_LETTER).
                setResolution(new PrintAttributes.Resolution("zooey", Context.PRINT_SERVICE, 300, 300)).
                setMinMargins(PrintAttributes.Margins.NO_MARGINS).
                build();
        PdfDocument myPdfDocument = new PrintedPdfDocument(context, printAttrs);
        PdfDocument.Page myPage = startNewPage(myPdfDocument);
        Canvas canvas = myPage.getCanvas();
        // Running top position of the next item; each draw call's returned height is added to it.
        int y = pageMargin;
        // Width 0 tells drawText to wrap at the full content width between the margins.
        y += drawText(userName + " " + companyName, 0, startX, y, textPaint, canvas);
        y += drawText(getString(R.string.mydateRange) + " " + dateFormat.format(fromDate) + " - " + dateFormat.format(toDate), 0, startX, y, textPaint, canvas);
        y += drawText(getString(R.string.REPORT_BALANCE_FOR_RANGE) + " : " + range, 0, startX, y, textPaint, canvas);
        y += drawText(context.getString(R.string.REPORT_BALANCE_RANGE_START) + " : " + startRange, 0, startX, y, textPaint, canvas);
        y += drawText(context.getString(R.string.REPORT_BALANCE_RANGE_END) + " : " + endRange, 0, startX, y, textPaint, canvas);
        // Two blank rows of rowHeight each separate the header text from the table.
        y += drawEmptyRow(y);
        y += drawEmptyRow(y);

        // Captured once, so every page footer shows the same generation date.
        String generatedDate = dateFormat.format(new Date());
        y += drawTableHeader(y, canvas);
        int pageNumber = 1;

        for(int i = 0; i < myOvertimes.size(); i++) {
            MyOvertime myOvertime = myOvertimes.get(i);
            // The last entry uses drawLastRow, which leaves the cumulative cell empty and bolds
            // the weekday.
            if(i == myOvertimes.size() - 1) {
                y += drawLastRow(myOvertime, y, canvas);
            } else {
                y += drawRow(myOvertime, y, canvas);
            }
            // Checks whether one more minimum-height row plus the bottom margin still fits. On
            // Letter with y = 750: 30 + 750 + 17 = 797 > 792, so a new page starts. A row whose
            // text wraps can be taller than rowHeight.
            int nextY = pageMargin + y + rowHeight;
            // No break follows the last entry, so this loop never opens a trailing empty page.
            if (nextY > kDefaultPageHeight && i < myOvertimes.size() - 1) {
                // finishPage must run before startNewPage, because PdfDocument allows only one
                // open page at a time.
                finishPage(myPdfDocument, myPage, canvas, pageNumber, generatedDate);

                pageNumber++;
                myPage = startNewPage(myPdfDocument);
                canvas = myPage.getCanvas();
                // Continuation pages get neither the text header nor a repeated table header, only
                // a top border line. Its return value is not added, so the next row starts on that
                // line.
                y = pageMargin;
                drawLine(y, canvas);
            }
        }

        if(PreferenceManager.getInstance(context).shouldAddSignatureToReport()) {
            // Reserves nine rows for the signature block. On Letter, 30 + y + 153 must stay under
            // 792, so the block stays on this page only while y < 609.
            int nextY = pageMargin + y + rowHeight * 9; //signature needs more space

            if (nextY < kDefaultPageHeight) {
                // Three rows of gap above the signature.
                y += rowHeight * 3;
                drawSignature(canvas, y);
            } else {
                finishPage(myPdfDocument, myPage, canvas, pageNumber, generatedDate);
                pageNumber++;
                myPage = startNewPage(myPdfDocument);
                canvas = myPage.getCanvas();
                drawSignature(canvas, pageMargin);
            }
        }

        // Closes the last page, whether it holds table rows or only the signature.
        finishPage(myPdfDocument, myPage, canvas, pageNumber, generatedDate);

        // Creates a pdfs folder under the app's files directory; the output path comes from FILE
        // and is not derived from this folder.
        new File(context.getFilesDir(), "pdfs").mkdirs();
        File outputFile = new File(FILE);

        // Try-with-resources closes the stream, and the document is closed on both paths. On
        // success the absolute path is returned; on IOException the stack trace is printed and the
        // empty string is returned.
        try (OutputStream out = new FileOutputStream(outputFile)) {
            myPdfDocument.writeTo(out);
            myPdfDocument.close();
            return outputFile.getAbsolutePath();
        } catch (IOException e) {
            myPdfDocument.close();
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Draws the signature image when one can be loaded, then a name and date line with captions.
     * It returns nothing, so execute does not advance y past the block.
     */
    private void drawSignature(Canvas canvas, int y) {
        TextPaint textPaintSmall = new TextPaint(textPaint);
        textPaintSmall.setColor(Color.LTGRAY);
        // decodeFile gives null when the file is missing or can't be decoded; the image is then
        // skipped and the lines start at the given y.
        Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getOutputDirectory(context).getAbsolutePath() + "/signature.png");

        if(bitmap != null) {
            android.graphics.Rect mSource = new android.graphics.Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // The image is scaled into a fixed 120 by 60 point box at the left margin, whatever
            // its own size or aspect ratio.
            android.graphics.Rect mDestination = new android.graphics.Rect(startX, y, startX + (2 * 60), y + (2 * 30));
            canvas.drawBitmap(bitmap, mSource, mDestination, new Paint());

            y += mDestination.height();
        }
        // The dashes use the line color at text size 10 to form a rule. Their height is not added,
        // so the title is placed only 8 points below them.
        TextPaint paintLine = new TextPaint(linePaint);
        paintLine.setTextSize(10);
        drawText("----------------------------------------", 120, startX, y, paintLine, canvas);
        y = y + 8;
        // An extra rowHeight separates the title from the name and date line.
        y += drawText(context.getString(R.string.signature_view_title), 120, startX, y, textPaintSmall, canvas) + rowHeight;
        DateFormat formatter = Util.getLongDateFormat(context);
        drawText(userName, 120, startX, y, textPaint, canvas);
        // The name at the left and today's date 240 points to the right share one top position; y
        // advances only by the date's height.
        y += drawText(formatter.format(new Date()), 120, startX + 240, y, textPaint, canvas);
        // Rules go under the name and the date, with small gray captions placed 8 points below
        // them.
        drawText("----------------------------------------", 120, startX, y, paintLine, canvas);
        drawText("----------------------------------------", 120, startX + 240, y, paintLine, canvas);
        drawText(context.getString(R.string.name_s), 120, startX, y + 8, textPaintSmall, canvas);
        drawText(context.getString(R.string.BALANCE_REPORT_HEADER_DATE), 120, startX + 240, y + 8, textPaintSmall, canvas);
    }

    /**
     * The page number starts at the horizontal middle of the content box and is left-aligned from
     * there; the generation date starts at the left edge. Both sit halfway into the bottom margin,
     * which on Letter is 762 + 15 = 777. Canvas.drawText treats that y as the baseline.
     */
    private void finishPage(PdfDocument myPdfDocument, PdfDocument.Page myPage, Canvas canvas, int pageNumber, String generatedDate) {
        canvas.drawText(context.getString(R.string.kPDF_PageNumber) + " " + (pageNumber), (startX + stopX) / 2,stopY + pageMargin / 2, textPaint);
        canvas.drawText(generatedDate, startX + CELL_PADDING, stopY + pageMargin / 2, textPaint);
        myPdfDocument.finishPage(myPage);
    }

    /**
     * Every page gets the same size. The PageInfo page number is always 1, and the visible
     * numbering comes from execute's counter.
     */
    private PdfDocument.Page startNewPage(PdfDocument myPdfDocument) {
        PdfDocument.PageInfo myPageInfo = new PdfDocument.PageInfo.Builder(kDefaultPageWidth, kDefaultPageHeight, 1).create();
        startY = startX =  pageMargin;
        return myPdfDocument.startPage(myPageInfo);
    }

    private String getString(int id) {
        return context.getString(id);
    }

    /**
     * Reserves one row of space without drawing anything; y is ignored.
     */
    private int drawEmptyRow(int y) {
        return rowHeight;
    }

    /**
     * Canvas.drawText takes y as the baseline, so this text sits half a row below y, unlike
     * drawText, which puts the top of the layout at y.
     */
    private int drawReportTitle(String text, int y, Canvas canvas) {
        int cellHeight = rowHeight;
        canvas.drawText(text, startX, y + cellHeight / 2, textPaint);
        return cellHeight;
    }

    private int drawLine(int y, Canvas canvas) {
        canvas.drawLine(startX, y, stopX, y, linePaint);
        // Returns 13 points of spacing (lineMargin + lineWidth), while the stroke itself is 1
        // point wide from linePaint.
        return lineMargin + lineWidth;
    }

    /**
     * Each cell wraps within its column minus padding, 78 - 6 = 72 points on Letter. Negative
     * values, detected by a leading minus sign, are drawn red.
     */
    private int drawRow(MyOvertime myOvertime, int y, Canvas canvas) {
        String[] strings = new String[COL_NUM];
        strings[0] = myOvertime.getWeekday();
        strings[1] = myOvertime.getDate();
        strings[2] = Util.convertPeriodToString(myOvertime.getTotal(), isDecimal, totalValueFormat);
        strings[3] = Util.convertPeriodToString(myOvertime.getOffset(), isDecimal, totalValueFormat);
        strings[4] = Util.convertPeriodToString(myOvertime.getBalance(), isDecimal, totalValueFormat);
        strings[5] = myOvertime.getCumulativeString();
        strings[6] = Util.convertPeriodToString(myOvertime.getBreakTime(), isDecimal, totalValueFormat);

        int maxHeight = 0;

        for(int i = 0; i < COL_NUM; i++) {
            String text = strings[i];
            int height = drawText(text, true, tableColumnWidth - (CELL_PADDING * 2),
                    pageMargin + tableColumnWidth * i + CELL_PADDING, y + CELL_PADDING, textPaint, canvas);

            if(height > maxHeight) {
                maxHeight = height;
            }
        }

        // Row height is the larger of the tallest cell and rowHeight, plus padding above and
        // below: a cell that wraps to 28 points gives 28 + 6 = 34.
        int cellHeight = rowHeight;
        if(cellHeight < maxHeight) {
            cellHeight = maxHeight;
        }
        cellHeight += CELL_PADDING * 2;

        // Vertical separators span the whole row, then a bottom border closes it; the top border
        // comes from the row above or from the header.
        drawRowHorizontalLines(y, cellHeight, canvas);
        drawLine(y + cellHeight, canvas);

        return cellHeight;
    }

    //special row without cumulative value
    private int drawLastRow(MyOvertime myOvertime, int y, Canvas canvas) {
        String[] strings = new String[COL_NUM];
        strings[0] = myOvertime.getWeekday();
        strings[1] = myOvertime.getDate();
        strings[2] = Util.convertPeriodToString(myOvertime.getTotal(), isDecimal, totalValueFormat);
        strings[3] = Util.convertPeriodToString(myOvertime.getOffset(), isDecimal, totalValueFormat);
        strings[4] = Util.convertPeriodToString(myOvertime.getBalance(), isDecimal, totalValueFormat);
        strings[5] = ""; //no cumulative value
        strings[6] = Util.convertPeriodToString(myOvertime.getBreakTime(), isDecimal, totalValueFormat);

        int maxHeight = 0;
        // One copy of the paint is reused, so the typeface is reset for each column: bold only for
        // the weekday.
        TextPaint paintText = new TextPaint(textPaint);

        for(int i = 0; i < COL_NUM; i++) {
            if(i == 0) {
                paintText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                paintText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            String text = strings[i];
            int height = drawText(text, true, tableColumnWidth - (CELL_PADDING * 2),
                    pageMargin + tableColumnWidth * i + CELL_PADDING, y + CELL_PADDING, paintText, canvas);

            if(height > maxHeight) {
                maxHeight = height;
            }
        }

        int cellHeight = rowHeight;
        if(cellHeight < maxHeight) {
            cellHeight = maxHeight;
        }
        cellHeight += CELL_PADDING * 2;

        drawRowHorizontalLines(y, cellHeight, canvas);
        drawLine(y + cellHeight, canvas);

        return cellHeight;
    }

    /**
     * Header texts use the drawText overload without the colorNegative flag, so they are never
     * colored red.
     */
    private int drawTableHeader(int y, Canvas canvas) {
        String[] strings = new String[COL_NUM];
        strings[0] = context.getString(R.string.BALANCE_REPORT_HEADER_WEEKDAY);
        strings[1] = context.getString(R.string.BALANCE_REPORT_HEADER_DATE);
        strings[2] = context.getString(R.string.BALANCE_REPORT_HEADER_TOTAL);
        strings[3] = context.getString(R.string.BALANCE_REPORT_HEADER_OFFSET);
        strings[4] = context.getString(R.string.ACTIVITY_REPORT_HEADER_BALANCE);
        strings[5] = context.getString(R.string.ACTIVITY_REPORT_HEADER_CUMULATIVE);
        strings[6] = context.getString(R.string.ACTIVITY_REPORT_HEADER_BREAK);

        // Top border of the table; the returned height counts only the cells below it.
        drawLine(y, canvas);

        int maxHeight = 0;
        for(int i = 0; i < COL_NUM; i++) {
            String text = strings[i];
            int height = drawText(text, tableColumnWidth - (CELL_PADDING * 2),
                    pageMargin + tableColumnWidth * i + CELL_PADDING, y + CELL_PADDING, textPaint, canvas);

            if(height > maxHeight) {
                maxHeight = height;
            }
        }

        int cellHeight = rowHeight;
        if(cellHeight < maxHeight) {
            cellHeight = maxHeight;
        }
        cellHeight += CELL_PADDING * 2;

        drawRowHorizontalLines(y, cellHeight, canvas);

        drawLine(y + cellHeight, canvas);

        return cellHeight;
    }

    /**
     * Draws COL_NUM + 1 = 8 vertical lines from y to y + cellHeight, one at each column boundary.
     * The locals shadow the startX, stopX, startY and stopY fields, which stay unchanged.
     */
    private void drawRowHorizontalLines(int y, int cellHeight, Canvas canvas) {
        for(int i = 0; i < COL_NUM + 1; i++) {
            int startX = i * tableColumnWidth + pageMargin;
            int stopX = startX;

            int startY = y;
            int stopY = y + cellHeight;

            canvas.drawLine(startX, startY, stopX, stopY, linePaint);
        }
    }

    private int drawText(String text, int width, int x, int y, Paint paint, Canvas canvas) {
        // Width 0 means the full content width, 612 - 60 = 552 points on Letter.
        int availableWidth = width == 0 ? kDefaultPageWidth - pageMargin * 2 : width;

        TextPaint paintText = new TextPaint(paint);
        // StaticLayout wraps the text at availableWidth with normal line spacing and no extra font
        // padding.
        StaticLayout mTextLayout = new StaticLayout(
                text, paintText, availableWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

        // StaticLayout draws at the canvas origin, so the canvas is shifted to (x, y) and shifted
        // back afterwards so that later draws keep page coordinates.
        canvas.translate(x, y);
        mTextLayout.draw(canvas);
        canvas.translate(-x, -y);

        // Height of all wrapped lines, which callers add to their running y.
        return mTextLayout.getHeight();
    }

    private int drawText(String text, boolean colorNegative, int width, int x, int y, Paint paint, Canvas canvas) {
        int availableWidth = width == 0 ? kDefaultPageWidth - pageMargin * 2 : width;

        TextPaint paintText = new TextPaint(paint);
        // Only a leading minus turns the text red, and the color is set before layout so it covers
        // the whole cell.
        if(colorNegative && text.startsWith("-")) {
            paintText.setColor(context.getResources().getColor(R.color.red));
        }
        StaticLayout mTextLayout = new StaticLayout(
                text, paintText, availableWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

        canvas.translate(x, y);
        mTextLayout.draw(canvas);
        canvas.translate(-x, -y);

        return mTextLayout.getHeight();
    }

    /**
     * Opens the given PDF URI in a viewer through an ACTION_VIEW intent started from the stored
     * context.
     */
    private void shareDocument(Uri uri) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_VIEW);
        share.setType("application/pdf");
        share.putExtra(Intent.EXTRA_SUBJECT, "Here is a PDF from PdfSend");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(share);
    }
}
