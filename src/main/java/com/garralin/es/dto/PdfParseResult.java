package com.garralin.es.dto;

import java.util.List;

/**
 * The pages read from a PDF, and whether they came from OCR.
 */
public class PdfParseResult {
    private List<PdfPage> pdfPages;
    private boolean fromOcr;

    public List<PdfPage> getPdfPages() {
        return pdfPages;
    }

    public void setPdfPages(List<PdfPage> pdfPages) {
        this.pdfPages = pdfPages;
    }

    public boolean isFromOcr() {
        return fromOcr;
    }

    public void setFromOcr(boolean fromOcr) {
        this.fromOcr = fromOcr;
    }
}
