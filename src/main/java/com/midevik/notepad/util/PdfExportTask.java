package com.midevik.notepad.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import a.a.a.b;

import com.b.b.ae;
import com.b.b.af;
import com.b.b.f.ax;
import com.b.b.f.c_2;
import com.b.b.f.dv;
import com.b.b.h;
import com.b.b.k;
import com.b.b.l;
import com.midevik.notepad.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Writes a note to a PDF off the UI thread, behind a progress dialog that cannot be dismissed. The
 * result string is always null, so the outcome travels in the failed flag instead.
 */
public class PdfExportTask extends AsyncTask<String, String, String> {
    private k document = new k();
    private ProgressDialog progressDialog;
    private c_2 boldFont, plainFont;

    private Context context;
    private File file;

    private String title;
    private String body;

    private boolean failed;

    public PdfExportTask(Context context, File file, String title, String body){
        this.context = context;
        this.file = file;
        this.title = title;
        this.body = body;
    }

    /**
     * Fonts are loaded first because both header lines draw with them.
     */
    private void writePdf() throws l, FileNotFoundException {
        loadFonts();
        dv writer = dv.a(document,
                new FileOutputStream(file));

        document.a(context.getString(R.string.developer_name));
        document.a(ae.k);
        document.a();

        ax canvas = writer.g();

        // Four leading newlines push the body below the two header lines, which are drawn at fixed
        // positions.
        body = "\n\n\n\n" + body;

        // The app name sits at x 30, y 800, and the title 25 units lower at y 775.
        drawBoldLine(canvas, 30, 800, context.getString(R.string.app_name), 18);
        drawPlainLine(canvas, 30, 775, title, 16);

        af paragraph = new af();
        h phrase = new h(body);
        paragraph.a(3);
        paragraph.a(25f);
        paragraph.b(25f);
        paragraph.a(phrase);

        document.a(paragraph);

        if(document != null){
            document.b();
        }

        writer.b();
    }

    /**
     * Draws the trimmed text at (x, y) in the bold font.
     */
    private void drawBoldLine(ax canvas, float x, float y, String text, int fontSize){
        canvas.y();
        canvas.a(boldFont, fontSize);
        canvas.d(x, y);
        canvas.a(text.trim());
        canvas.z();
    }

    private void drawPlainLine(ax canvas, float x, float y, String text, int fontSize){
        canvas.y();
        canvas.a(plainFont, fontSize);
        canvas.d(x, y);
        canvas.a(text.trim());
        canvas.z();
    }

    private void loadFonts() {
        try{
            boldFont = c_2.a("Helvetica-Bold", "Cp1252", false);
            plainFont = c_2.a("Helvetica", "Cp1252", false);
        }catch (Exception e){
            // Don't do anything
        }
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getString(R.string.message_saving_pdf));
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        try{
            writePdf();
        }catch (FileNotFoundException | l e){
            failed = true;
        }

        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }

    /**
     * Called from onPostExecute, so it runs on the UI thread. The dialog is dismissed before the
     * toast, and result is ignored.
     */
    protected void showResult(String result) {
        progressDialog.dismiss();

        Toast toast;

        if(failed)
            toast = b.a(context,
                    context.getString(R.string.message_pdf_save_failure),
                    Toast.LENGTH_SHORT);
        else
            toast = b.c(context,
                    context.getString(R.string.message_pdf_save_success),
                    Toast.LENGTH_SHORT);

        toast.show();
    }
}
