// Stand-in for the pdfview library's PDFView, written for this project from the app's calls.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Renders no page content (the real renderer is native). load() reads the asset, counts its page objects
 * ("/Type /Page" entries, not "/Pages"; pages inside compressed object streams are not seen), makes the
 * default page current and reports it; the view then shows "page/pageCount". An asset that cannot be read
 * is logged and leaves the view empty.
 */
public class PDFView extends View {
    private static final String TAG = "PDFView";
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![^\\s()<>\\[\\]{}/%])");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean loaded;
    private int currentPage;
    private int pageCount;

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!loaded) {
            return;
        }
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
        canvas.drawText(currentPage + "/" + pageCount, getWidth() / 2f, getHeight() / 2f, paint);
    }

    private static int countPages(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            Matcher m = PAGE_OBJECT.matcher(new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1));
            int count = 0;
            while (m.find()) {
                count++;
            }
            return count;
        } finally {
            in.close();
        }
    }

    /**
     * Collects the settings for one load().
     */
    public class Configurator {
        private final String assetName;
        private int defaultPage = 1;
        private boolean swipeVertical;
        private boolean showMinimap;
        private OnPageChangeListener onPageChangeListener;

        private Configurator(String assetName) {
            this.assetName = assetName;
        }

        /**
         * Counts from 1; kept within the document's pages.
         */
        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        /** Kept only; the stand-in shows no pages to swipe. */
        public Configurator swipeVertical(boolean swipeVertical) {
            this.swipeVertical = swipeVertical;
            return this;
        }

        /** Kept only; the stand-in draws no minimap. */
        public Configurator showMinimap(boolean showMinimap) {
            this.showMinimap = showMinimap;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.onPageChangeListener = listener;
            return this;
        }

        public void load() {
            int count;
            try {
                count = countPages(getContext().getAssets().open(assetName));
            } catch (IOException e) {
                Log.w(TAG, "cannot read asset " + assetName, e);
                return;
            }
            pageCount = count;
            currentPage = count == 0 ? 0 : Math.max(1, Math.min(defaultPage, count));
            loaded = true;
            invalidate();
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageChanged(currentPage, pageCount);
            }
        }
    }
}
