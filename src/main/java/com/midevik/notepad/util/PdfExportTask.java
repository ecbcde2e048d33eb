/*
 * Writes a note to a PDF on a worker thread and reports the result on the UI thread. onPreExecute
 * shows a blocking progress dialog. doInBackground runs writePdf; on an IO or document error it
 * sets failed and deletes the file. onPostExecute then dismisses the dialog and shows a success or
 * error toast. writePdf draws the app name and the title at fixed positions on the page canvas,
 * then flows the body as a justified paragraph beneath them.
 */
package com.midevik.notepad.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import ui.toast.styled.StyledToast;

import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.Phrase;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.midevik.notepad.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PdfExportTask extends AsyncTask<String, String, String> {
    /**
     * Created together with the task and opened and closed by writePdf, so one instance produces
     * one PDF.
     */
    private Document document = new Document();
    private ProgressDialog progressDialog;
    /**
     * Set by loadFonts before any drawing; both stay null if font creation throws.
     */
    private BaseFont boldFont, plainFont;

    private Context context;
    private File file;

    private String title;
    private String body;

    /**
     * Set in doInBackground only when writing throws, and read by showResult to pick the toast.
     */
    private boolean failed;

    public PdfExportTask(Context context, File file, String title, String body){
        this.context = context;
        this.file = file;
        this.title = title;
        this.body = body;
    }

    private void writePdf() throws DocumentException, IOException {
        loadFonts();
        // The stream is closed on every path, also when writing the document fails.
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            // iText needs the writer bound to the document before open(), and the author and page
            // size must also be set before open to reach the output.
            PdfWriter writer = PdfWriter.getInstance(document, outputStream);

            document.addAuthor(context.getString(R.string.developer_name));
            document.setPageSize(PageSize.A4);
            document.open();

            PdfContentByte canvas = writer.getDirectContent();

            // The leading blank lines push the flowing body below the two header lines, which are
            // drawn outside the document flow and would otherwise overlap it.
            body = "\n\n\n\n" + body;

            // PDF coordinates are in points from the bottom-left corner. A4 is 842 points tall, so
            // y values of 800 and 775 put the header near the top, 25 points apart.
            drawBoldLine(canvas, 30, 800, context.getString(R.string.app_name), 18);
            drawPlainLine(canvas, 30, 775, title, 16);

            Paragraph paragraph = new Paragraph();
            Phrase phrase = new Phrase(body);
            paragraph.setAlignment(Element.ALIGN_JUSTIFIED);
            paragraph.setIndentationLeft(25f);
            paragraph.setIndentationRight(25f);
            paragraph.add(phrase);

            document.add(paragraph);

            if(document != null){
                document.close();
            }

            writer.close();
        }
    }

    /**
     * Draws one trimmed line at an absolute position in the bold font; drawPlainLine does the same
     * with the plain font.
     */
    private void drawBoldLine(PdfContentByte canvas, float x, float y, String text, int fontSize){
        canvas.beginText();
        canvas.setFontAndSize(boldFont, fontSize);
        canvas.setTextMatrix(x, y);
        canvas.showText(text.trim());
        canvas.endText();
    }

    private void drawPlainLine(PdfContentByte canvas, float x, float y, String text, int fontSize){
        canvas.beginText();
        canvas.setFontAndSize(plainFont, fontSize);
        canvas.setTextMatrix(x, y);
        canvas.showText(text.trim());
        canvas.endText();
    }

    /**
     * Uses the built-in Helvetica fonts with Cp1252 encoding and no embedding; any exception is
     * swallowed.
     */
    private void loadFonts() {
        try{
            boldFont = BaseFont.createFont("Helvetica-Bold", "Cp1252", false);
            plainFont = BaseFont.createFont("Helvetica", "Cp1252", false);
        }catch (Exception e){
            // Don't do anything
        }
    }

    /**
     * Runs on the UI thread before the background work. Neither touch nor back can cancel the
     * dialog, so it stays until showResult dismisses it.
     */
    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getString(R.string.message_saving_pdf));
        progressDialog.show();
    }

    /**
     * Runs on a worker thread and always returns null, so the outcome reaches the UI only through
     * failed.
     */
    @Override
    protected String doInBackground(String... params) {
        try{
            writePdf();
        }catch (IOException | DocumentException e){
            failed = true;
            // No partial PDF is left behind.
            file.delete();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread after doInBackground finishes, which is where the dialog and the
        // toast may be touched.
        showResult(result);
    }

    protected void showResult(String result) {
        progressDialog.dismiss();

        Toast toast;

        if(failed)
            toast = StyledToast.error(context,
                    context.getString(R.string.message_pdf_save_failure),
                    Toast.LENGTH_SHORT);
        else
            toast = StyledToast.success(context,
                    context.getString(R.string.message_pdf_save_success),
                    Toast.LENGTH_SHORT);

        toast.show();
    }
}
