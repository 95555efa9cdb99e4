/*
 * One page number with its text lines. compareTo looks at the number alone, so sorting a list of
 * pages restores reading order, and two pages with the same number compare equal whatever their
 * content.
 */
package com.garralin.es.dto;

import java.util.List;

/**
 * The text lines of one PDF page; pages sort by page number.
 */
public class PdfPage implements Comparable<PdfPage> {
    private int page;
    private List<String> content;

    public PdfPage() {
    }

    public PdfPage(int page, List<String> content) {
        this.page = page;
        this.content = content;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public List<String> getContent() {
        return content;
    }

    public void setContent(List<String> content) {
        this.content = content;
    }

    @Override
    public int compareTo(PdfPage o) {
        // Integer.compare gives the sign without the overflow a subtraction would risk at extreme
        // values.
        return Integer.compare(page, o.page);
    }
}
