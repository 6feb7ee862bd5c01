/*
 * Writes text cells into a JExcel sheet using one Arial 10 format kept in a field. createLabel
 * builds that format. addArray then fills a row by calling addLabel once per column, and every
 * cell reuses the same format object.
 */
package com.drarodex.app.utils;

import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

/**
 * Cell writing shared by the report WriteExcel classes. createLabel must run once per sheet
 * before any addLabel or addArray call.
 */
public class BaseWriteExcel {

    /**
     * Set by createLabel and shared by every later cell, so all cells written afterwards share one
     * font.
     */
    private WritableCellFormat cellFormat;

    protected void createLabel(WritableSheet sheet) throws WriteException {
        WritableFont font = new WritableFont(WritableFont.ARIAL, 10);
        // The sheet argument is not used here. Only the format field changes, so one call covers
        // every cell written after it.
        cellFormat = new WritableCellFormat(font);
    }

    /**
     * Column first, then row.
     */
    protected void addLabel(WritableSheet sheet, int column, int row, String text)
            throws WriteException, RowsExceededException {
        sheet.addCell(new Label(column, row, text, cellFormat));
    }

    /**
     * Writes the cells into columns 0..n-1 of the row.
     */
    protected void addArray(WritableSheet sheet, int row, String[] cells)
            throws WriteException, RowsExceededException {
        // Example: cells {"A","B"} at row 3 fill (0,3) and (1,3). An empty array writes nothing.
        for (int i = 0; i < cells.length; i++) {
            addLabel(sheet, i, row, cells[i]);
        }
    }
}
