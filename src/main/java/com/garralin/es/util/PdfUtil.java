/*
 * Renders PDF pages to BufferedImages with ICEpdf and extracts non-blank text lines with PDFBox,
 * for a whole document, a page range or a list of pages. Callers pass 1-based page numbers, which
 * are clamped or checked against the page count and shifted to ICEpdf's 0-based index. Each
 * pdf2Pic and parse method opens the document, works on it and releases it in finally. They catch
 * every Exception, so a failure yields an empty list, the pages read so far, or a null entry.
 */
package com.garralin.es.util;

import cn.hutool.core.text.CharSequenceUtil;

import com.garralin.base.util.BaseUtil;
import com.garralin.es.dto.PdfPage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.parser.Parser;
import org.apache.tika.parser.ocr.TesseractOCRConfig;
import org.apache.tika.parser.pdf.PDFParserConfig;
import org.apache.tika.parser.pdf.PDFPreflightParser;
import org.apache.tika.sax.BodyContentHandler;
import org.icepdf.core.pobjects.Document;
import org.icepdf.core.pobjects.Page;
import org.icepdf.core.util.GraphicsRenderingHints;

public class PdfUtil {

    /**
     * start is clamped up to 1 and end down to the page count, both inclusive. For example, start
     * 0 and end 10 on a 4-page file render indexes 0..3, and start above end gives an empty list.
     * An interrupted page leaves a null in the list.
     */
    public static List<BufferedImage> pdf2Pic(String pdfPath, float zoom, int start, int end){
        Document document = new Document();
        try {
            document.setFile(pdfPath);
            start = Math.max(1, start);
            end = Math.min(document.getNumberOfPages(), end);

            // 页码, 渲染方式, 页面边界, 旋转角度, 放大倍数
            return IntStream.range(start - 1, end).mapToObj(i -> {
                try {
                    return (BufferedImage) document.getPageImage(i, GraphicsRenderingHints.SCREEN, Page.BOUNDARY_CROPBOX, 0.0F, zoom);
                } catch (InterruptedException e) {
                    return null;
                }
            }).collect(Collectors.toList());
        } catch (Exception e){
            return Collections.emptyList();

        } finally {
            document.dispose();
        }
    }

    /**
     * Returns one entry per requested page in array order, with null for a number outside 1..page
     * count: [2, 9] on a 4-page file gives [image of page 2, null]. If rendering throws, a single
     * null is appended and later pages are not rendered.
     */
    public static List<BufferedImage> pdf2Pic(String pdfPath, float zoom, int[] pageArray) {
        List<BufferedImage> result = new ArrayList<>();
        Document document = new Document();
        try {
            document.setFile(pdfPath);
            for (int i : pageArray) {
                if (i > document.getNumberOfPages() || i < 1) {
                    result.add(null);
                }else{
                    BufferedImage pageImage = (BufferedImage) document.getPageImage(i - 1, GraphicsRenderingHints.SCREEN, Page.BOUNDARY_CROPBOX, 0.0F, zoom);
                    result.add(pageImage);
                }
            }
        } catch (Exception e){
            result.add(null);
        } finally {
            document.dispose();
        }
        return result;
    }

    /**
     * Pages whose rendering is interrupted are dropped, so list positions can differ from page
     * numbers.
     */
    public static List<BufferedImage> pdf2Pic(String pdfPath, float zoom){
        Document document = new Document();
        try {
            document.setFile(pdfPath);

            // 页码, 渲染方式, 页面边界, 旋转角度, 放大倍数
            return IntStream.range(0, document.getNumberOfPages()).mapToObj(i -> {
                try {
                    return (BufferedImage) document.getPageImage(i, GraphicsRenderingHints.SCREEN, Page.BOUNDARY_CROPBOX, 0.0F, zoom);
                } catch (InterruptedException e){
                    return null;
                }
            }).filter(Objects::nonNull).collect(Collectors.toList());
        } catch (Exception e){
            return Collections.emptyList();
        } finally {
            document.dispose();
        }
    }

    // 按行返回整个文档的非空文本
    public static List<String> parse(File file){
        PDDocument document = null;
        try {
            document = PDDocument.load(file);
            PDFTextStripper stripper = new PDFTextStripper();
            stripper.setStartPage(1);
            stripper.setEndPage(document.getNumberOfPages());
            // The text is split on the stripper's line separator and blank lines are dropped. Any
            // load or parse failure gives an empty list.
            return Arrays.stream(stripper.getText(document).split(stripper.getLineSeparator()))
                    .filter(CharSequenceUtil::isNotBlank).collect(Collectors.toList());
        } catch (Exception e){
            return Collections.emptyList();
        } finally {
            BaseUtil.close(document);
        }
    }

    // 按页返回指定页码范围内的非空文本行
    public static List<PdfPage> parse(File file, int start, int end){
        PDDocument document = null;
        List<PdfPage> pages = new ArrayList<>();
        try {
            document = PDDocument.load(file);
            PDFTextStripper stripper = new PDFTextStripper();

            // Sorting by position orders text as it lies on the page instead of in content-stream
            // order. The extra formatting adds separators between text blocks.
            stripper.setAddMoreFormatting(true);
            stripper.setSortByPosition(true);
            start = Math.max(1, start);
            end = Math.min(document.getNumberOfPages(), end);

            // One getText call per page ties each PdfPage to its number. Pages with no non-blank
            // line are left out, so the numbers can have gaps.
            for (int i = start; i <= end; i++) {
                stripper.setStartPage(i);
                stripper.setEndPage(i);
                List<String> content = Arrays.stream(stripper.getText(document).split(stripper.getLineSeparator()))
                        .filter(CharSequenceUtil::isNotBlank).collect(Collectors.toList());
                if (content.size() > 0) {
                    PdfPage pdfPage = new PdfPage();
                    pdfPage.setPage(i);
                    pdfPage.setContent(content);
                    pages.add(pdfPage);
                }
            }
        } catch (Exception e){
            // A failure on a later page still returns the pages parsed before it.
            return pages;
        } finally {
            BaseUtil.close(document);
        }
        return pages;
    }


    /**
     * Local entry point that prints the lines parse returns for a fixed file path.
     */
    public static void main(String[] args) throws Exception {
        boxPdf();
    }

    private static void boxPdf() throws Exception{
        String file;
        file = "E:\\常用\\测试文档\\非油气采矿权注销登记\\2采矿许可证正副本";

        System.out.println(parse(new File(file)));
    }


    // ocr模式
    private static void tikaPdf() throws Exception{
        String name;
        name = "E:\\常用\\测试文档\\解析pdf\\DB34_T3778-2020城镇低效用地再开发专项规划编制规程(1)";

        // Parses the file with Tika's preflight PDF parser with inline image extraction off and
        // prints the body text. A write limit of Integer.MAX_VALUE keeps long text from being cut
        // off.
        Parser parser = new PDFPreflightParser();

        BodyContentHandler handler = new BodyContentHandler(Integer.MAX_VALUE);
        TesseractOCRConfig config = new TesseractOCRConfig();

        config.setTesseractPath(name + ".pdf");

        PDFParserConfig pdfConfig = new PDFParserConfig();
        pdfConfig.setExtractInlineImages(false);
        pdfConfig.setExtractUniqueInlineImagesOnly(false);

        ParseContext parseContext = new ParseContext();
        parseContext.set(TesseractOCRConfig.class, config);
        parseContext.set(PDFParserConfig.class, pdfConfig);
        parseContext.set(Parser.class, parser);

        parser.parse(new FileInputStream(name + ".pdf"), handler, new Metadata(), parseContext);
        System.out.println(handler);
    }

    /**
     * Pages are parsed in array order, and numbers outside 1..page count are skipped. A repeated
     * number yields a repeated PdfPage, and pages with no non-blank text are left out.
     */
    public static List<PdfPage> parse(File file, int[] pageArray){
        List<PdfPage> pages = new ArrayList<>();
        PDDocument document = null;
        try {
            document = PDDocument.load(file);
            PDFTextStripper stripper = new PDFTextStripper();

            stripper.setAddMoreFormatting(true);
            stripper.setSortByPosition(true);
            for (final int i : pageArray) {
                if(i > document.getNumberOfPages() || i < 1){
                    continue;
                }
                stripper.setStartPage(i);
                stripper.setEndPage(i);
                List<String> content = Arrays.stream(stripper.getText(document).split(stripper.getLineSeparator()))
                        .filter(CharSequenceUtil::isNotBlank).collect(Collectors.toList());
                if (content.size() > 0) {
                    PdfPage pdfPage = new PdfPage();
                    pdfPage.setPage(i);
                    pdfPage.setContent(content);
                    pages.add(pdfPage);
                }
            }

        } catch (Exception e){
            return pages;
        } finally {
            BaseUtil.close(document);
        }
        return pages;
    }

}
