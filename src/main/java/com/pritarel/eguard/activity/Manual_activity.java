/*
 * Shows a PDF from the app's assets, named by the "service" intent extra, under a title from the
 * "title" extra, with vertical swiping and a minimap; the back image closes the screen.
 */
package com.pritarel.eguard.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.pritarel.eguard.R;
import com.pritarel.eguard.base.BaseActivity;

public class Manual_activity extends BaseActivity implements OnPageChangeListener {
    private ImageView back;
    private PDFView pdfView;
    /**
     * Filename of the PDF file.
     */
    private String SAMPLE_FILE;
    /**
     * The page to open; it starts at 1 and then tracks the last page reported by onPageChanged.
     */
    private Integer pageNumber = 1;
    private TextView titleBarAboutUsText;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_activity);

        back = (ImageView) findViewById(R.id.titleBarLeftAboutUsImg);
        titleBarAboutUsText = (TextView) findViewById(R.id.titleBarAboutUsText);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        pdfView = (PDFView)findViewById(R.id.pdfView);
        SAMPLE_FILE =getIntent().getStringExtra("service");
        titleBarAboutUsText.setText(getIntent().getStringExtra("title"));
        display(SAMPLE_FILE,true);
    }

    private void display(String assetFileName, boolean jumpToFirstPage) {
        // fromAsset reads from the packaged assets, so the "service" extra must be an asset path.
        pdfView.fromAsset(assetFileName)
                .defaultPage(pageNumber)
                .swipeVertical(true)
                .showMinimap(true)
                .onPageChange(this)
                .load();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // Only the page index is kept; display reads it as the default page whenever it loads the
        // file.
        pageNumber = page;
    }

}
