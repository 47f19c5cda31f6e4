/*
 * Renders a screen into receipt images and then hands off to the printer. print runs printView,
 * which captures the callInfo view as a header and the list_container_content RecyclerView both as
 * one tall bitmap and as page-sized slices. It writes the header plus the full list as a PNG and
 * each header-plus-slice as one PDF page in the reports folder under external storage, and only
 * then calls connect on the printer. Bitmaps are recycled once drawn into a larger one.
 */
package app.print.receipt;

import app.expandable.BaseExpandableAdapter;

import app.ui.helpers.AppUtils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfWriter;
import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ExtendedPrintHelper extends BasePrintHelper {
    public ExtendedPrintHelper(@NonNull Activity activity, @NonNull PrintCallback callback) {
        super(activity, callback);
    }

    /**
     * Writes each bitmap as its own PDF page. An exception stops the remaining pages and is only
     * logged, and the stream is closed in finally either way.
     */
    private void writePdf(List<Bitmap> bitmaps) {
        FileOutputStream out = null;
        try {
            // Errors while writing are logged, and a failed PDF may leave no file.
            final String FILE = Environment.getExternalStorageDirectory() + File.separator + "Contoso-Sales/reports" + File.separator + "contoso.pdf";
            Document document = new Document();
            File pdf = new File(FILE);
            out = new FileOutputStream(pdf);
            PdfWriter.getInstance(document, out);
            document.open();
            float maxWidth = document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin();
            float maxHeight = document.getPageSize().getHeight() - document.topMargin() - document.bottomMargin();
            for (Bitmap bitmap : bitmaps
            ) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                Image image = Image.getInstance(stream.toByteArray());
                // Scaling keeps the aspect ratio and never enlarges: the width is capped at
                // maxWidth and the height bound is the image's own current height.
                image.scaleToFit(maxWidth, image.getScaledHeight());
                // Centres the image horizontally and sets its lower edge so that its top touches
                // the page top, ignoring the top margin.
                image.setAbsolutePosition((document.getPageSize().getWidth() - image.getScaledWidth()) / 2, document.getPageSize().getHeight() - image.getScaledHeight());
                document.newPage();
                document.add(image);
            }
            document.close();

        } catch (IOException | DocumentException e) {
            Log.e("ExtendedPrintHelper", e.getMessage(), e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * Stacks header above content, scales the result to the printer width and writes it as a PNG.
     * header is null when captureView could not measure the callInfo view; appendBitmap then
     * returns null and only an error is logged.
     */
    private void writePng(Bitmap header, Bitmap content) {
        header = scaleToWidth(appendBitmap(header, content));
        final String FILE = Environment.getExternalStorageDirectory() + File.separator + "Contoso-Sales/reports" + File.separator + "contoso.png";

        OutputStream fOutputStream = null;

        try {
            if (header != null) {
                fOutputStream = new FileOutputStream(FILE);
                header.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);
                fOutputStream.flush();
                fOutputStream.close();
            } else {
                Log.e("ExtendedPrintHelper", " the view for print is null.no bitmap can be created.");
            }
        } catch (FileNotFoundException e) {
            Log.e("ExtendedPrintHelper", e.getMessage(), e);
        } catch (IOException e) {
            Log.e("ExtendedPrintHelper", e.getMessage(), e);
        }
    }

    /**
     * Order matters: old output is removed first, the header must stay unrecycled until every page
     * has been merged with it, and onPrintStart fires after capturing but before any file is
     * written.
     */
    private void printView(View view) {
        Bitmap header = null;
        List<Bitmap> contents = new ArrayList<>();
        List<Bitmap> parts = new ArrayList<>();
        try {
            // The reports folder is created if absent; otherwise the previous PDF and PNG are
            // deleted so earlier output is not mixed with this run.
            final File localFile = new File(Environment.getExternalStorageDirectory(), "Contoso-Sales/reports" + File.separator);
            if (!localFile.exists()) {
                localFile.mkdirs();
            } else {
                AppUtils.deleteFile("Contoso-Sales/reports", "contoso.pdf");
                AppUtils.deleteFile("Contoso-Sales/reports", "contoso.png");
            }
            header = captureView(view.findViewById(R.id.callInfo));
            Bitmap content = captureRecyclerView((RecyclerView) view.findViewById(R.id.list_container_content));
            contents = captureRecyclerPages((RecyclerView) view.findViewById(R.id.list_container_content));
            this.getListener().onPrintStart();
            writePng(header, content);
            for (Bitmap part : contents) {
                // Each page gets its own copy of the header on top. A null header makes
                // appendBitmap return null and the page is dropped, so no PDF is written when the
                // header could not be captured.
                Bitmap merged = appendBitmap(header, part);
                if (merged != null)
                    parts.add(scaleToWidth(merged));
            }
            if (!parts.isEmpty())
                writePdf(parts);
        } catch (BusinessException ignore) {

        } finally {
            // Runs even after a BusinessException, releasing the header, the raw page slices and
            // the scaled pages.
            if (header != null)
                header.recycle();
            for (Bitmap p : contents
            ) {
                p.recycle();
            }
            for (Bitmap p : parts
            ) {
                p.recycle();
            }
        }
    }

    /**
     * Binds every adapter position into a freshly created holder off-screen, measures it at the
     * RecyclerView's exact width with unbounded height, and stacks the drawing caches top to
     * bottom. For heights 120, 80 and 200 the result is 400 pixels tall, with items drawn at 0,
     * 120 and 200. Returns null when the total height is zero, for example when there are no
     * items.
     */
    public static Bitmap captureRecyclerView(RecyclerView recyclerView) {
        int h = 0;
        List<Bitmap> bitmaps = new ArrayList<>();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(), holder.itemView.getMeasuredHeight());
            holder.itemView.setDrawingCacheEnabled(true);
            holder.itemView.buildDrawingCache();
            //fill item with white.
            holder.itemView.setBackground(new ColorDrawable(Color.WHITE));
            h += holder.itemView.getMeasuredHeight();
            bitmaps.add((holder.itemView).getDrawingCache());
        }
        if (h <= 0)
            return null;
        Bitmap bigBitmap = Bitmap.createBitmap(recyclerView.getMeasuredWidth(), h, Bitmap.Config.ARGB_8888);
        Canvas bigCanvas = new Canvas(bigBitmap);
        int top = 0;
        Paint paint = new Paint();
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bmp = bitmaps.get(i);
            bigCanvas.drawBitmap(bmp, 0, top, paint);
            top += bmp.getHeight();
            bmp.recycle();
        }
        bitmaps.clear();
        return bigBitmap;
    }

    /**
     * Returns null for a view that has not been laid out yet, meaning zero width or height.
     */
    public static Bitmap captureView(View view) {
        // Get the views dimensions
        int width = view.getWidth(), height = view.getHeight();

        // Check if it's valid
        if (height <= 0 || width <= 0) {
            return null;
        }

        // Create the bitmap
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Create a canvas and tell the view to
        // draw on the canvas
        Canvas canvas = new Canvas(bmp);

        // Now let's draw the background
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            // Let's draw a white background
            canvas.drawColor(Color.WHITE);
        }

        // Tell the view to draw
        view.draw(canvas);

        // return the bitmap
        return bmp;
    }

    /**
     * Splits the adapter's items into page bitmaps. Items are bound and measured as in
     * captureRecyclerView, adding to h. A page closes when h exceeds the last item's width times
     * the square root of 2, or after the last item. An empty adapter yields an empty list.
     */
    public static List<Bitmap> captureRecyclerPages(RecyclerView recyclerView) {
        int h = 0;
        List<Bitmap> pages = new ArrayList<>();
        List<Bitmap> bitmaps = new ArrayList<>();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        Bitmap headerBitmap = null;
        int itemCount = adapter.getItemCount();
        int headerHeight = 0;
        // For an expandable adapter whose position 0 is a header, that header layout is inflated,
        // passed to onHeaderClick and captured once, so it can be repeated at the top of every
        // page after the first.
        if (adapter instanceof BaseExpandableAdapter) {
            BaseExpandableAdapter baseAdapter = (BaseExpandableAdapter) adapter;
            if (baseAdapter.isHeaderPosition(0)) {
                int headerLayout = baseAdapter.getHeaderLayout(0);
                View headerView = LayoutInflater.from(recyclerView.getContext()).inflate(headerLayout, recyclerView, false);
                baseAdapter.onHeaderClick(headerView,0);
                headerView.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
                headerView.setDrawingCacheEnabled(true);
                headerView.buildDrawingCache();
                //fill item with white.
                headerView.setBackground(new ColorDrawable(Color.WHITE));
                headerHeight = headerView.getMeasuredHeight();
                headerBitmap = headerView.getDrawingCache();
                h = headerHeight;
            }
        }
        RecyclerView.ViewHolder holder = null;
        // The loop runs once past the last index so the final partial page is flushed; no item is
        // bound on that pass.
        for (int i = 0; i <= itemCount; i++) {
            // close the page once it is taller than an A-series sheet of the item width, or at the end
            if (holder != null)
                if (h > (holder.itemView.getMeasuredWidth() * Math.sqrt(2)) || i == itemCount) {
                    // Example: items 576 wide give a limit of about 814.6. With 300-pixel items
                    // the page closes after the third item, at 900, overshooting the limit rather
                    // than splitting an item.
                    Bitmap bigBitmap = Bitmap.createBitmap(recyclerView.getMeasuredWidth(), h, Bitmap.Config.ARGB_8888);
                    Canvas bigCanvas = new Canvas(bigBitmap);
                    int top = 0;
                    Paint paint = new Paint();

                    // The first page gets no header copy, because adapter position 0 is already
                    // among its bound items.
                    if (headerBitmap != null && pages.size() > 0) {
                        bigCanvas.drawBitmap(headerBitmap, 0, top, paint);
                        top += headerBitmap.getHeight();
                    }
                    for (int j = 0; j < bitmaps.size(); j++) {
                        Bitmap bmp = bitmaps.get(j);
                        bigCanvas.drawBitmap(bmp, 0, top, paint);
                        top += bmp.getHeight();
                        bmp.recycle();
                    }
                    bitmaps.clear();
                    h = (headerBitmap != null) ? headerBitmap.getHeight() : 0;
                    pages.add(bigBitmap);
                }
            if (i < itemCount) {
                holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(i));
                adapter.onBindViewHolder(holder, i);
                holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(), holder.itemView.getMeasuredHeight());
                holder.itemView.setDrawingCacheEnabled(true);
                holder.itemView.buildDrawingCache();
                //fill item with white.
                holder.itemView.setBackground(new ColorDrawable(Color.WHITE));
                h += holder.itemView.getMeasuredHeight();
                bitmaps.add((holder.itemView).getDrawingCache());
            }
        }

        if (headerBitmap != null)
            headerBitmap.recycle();
        return pages;
    }

    /**
     * The value from the printer's getStatus is used as the target width in pixels, and -1 leaves
     * the bitmap unchanged. Otherwise the height keeps the aspect ratio: 1000x1500 at width 576
     * becomes 576x864. The input is then recycled, so callers may only use the returned bitmap.
     */
    private Bitmap scaleToWidth(Bitmap bitmap) {
        if (bitmap != null) {
            int width = getPrinter().getStatus();
            if (width != -1) {
                int height = (int) ((double) width / (double) bitmap.getWidth() * (double) bitmap.getHeight());
                Bitmap b = Bitmap.createScaledBitmap(bitmap, width, height, true);
                bitmap.recycle();
                return b;
            }
            return bitmap;
        }
        return null;
    }

    private void connectPrinter() {
        getPrinter().connect();
    }

    /**
     * Draws bitmap1 with bitmap2 below it, on a canvas as wide as the wider one and as tall as
     * both: 576x200 over 500x800 gives 576x1000, with the second at y 200. A null bitmap2 just
     * copies bitmap1, and a null bitmap1 returns null. Neither input is recycled.
     */
    private Bitmap appendBitmap(Bitmap bitmap1, Bitmap bitmap2) {
        int b2Width = 0, b2Height = 0;
        if (bitmap2 != null) {
            b2Width = bitmap2.getWidth();
            b2Height = bitmap2.getHeight();
        }
        if (bitmap1 == null)
            return null;
        Bitmap bmOverlay = Bitmap.createBitmap(Math.max(bitmap1.getWidth(), b2Width), bitmap1.getHeight() + b2Height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bitmap1, 0, 0, new Paint());
        if (bitmap2 != null)
            canvas.drawBitmap(bitmap2, 0, bitmap1.getHeight(), new Paint());
        return bmOverlay;
    }

    /**
     * The receipt files are written before connect is called on the printer.
     */
    public void print(View view) {
        printView(view);
        connectPrinter();
    }
}
