/*
 * Each helper writes one file into the folder it is given, under a fixed name, so calling the same
 * helper twice with one folder replaces the earlier file. dir() gives every caller a new folder
 * under the temp directory, so test runs do not share files. picture() renders a word into an
 * image, which both png() and scannedPdf() use so that OCR has text that exists only as pixels.
 */
package com.garralin.es.service;

import cn.hutool.core.io.FileUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

/**
 * Makes the test documents: text, Word, PDFs with and without a text layer, a picture, a zip.
 */
class DocumentFiles {

    static File dir() {
        // The System.nanoTime suffix makes each call create its own folder.
        return FileUtil.mkdir(FileUtil.file(FileUtil.getTmpDir(), "es-docs-" + System.nanoTime()));
    }

    static File txt(File dir, String name, String text) {
        return FileUtil.writeString(text, new File(dir, name), StandardCharsets.UTF_8);
    }

    static File docx(File dir, String text) throws IOException {
        File file = new File(dir, "letter.docx");
        // One paragraph with one run holds the whole text.
        try (XWPFDocument doc = new XWPFDocument(); FileOutputStream out = new FileOutputStream(file)) {
            doc.createParagraph().createRun().setText(text);
            doc.write(out);
        }
        return file;
    }

    /**
     * Writes one page per argument, in order, so the second argument becomes page 2.
     */
    static File pdf(File dir, String... pageTexts) throws IOException {
        File file = new File(dir, "pages.pdf");
        try (PDDocument doc = new PDDocument()) {
            for (String text : pageTexts) {
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    content.beginText();
                    // The standard Type 1 Helvetica font encodes only Latin characters, so callers
                    // pass only Latin page texts here.
                    content.setFont(PDType1Font.HELVETICA, 14);
                    // PDF coordinates start at the bottom-left corner, so y = 700 puts the line
                    // near the top of the page.
                    content.newLineAtOffset(72, 700);
                    content.showText(text);
                    content.endText();
                }
            }
            doc.save(file);
        }
        return file;
    }

    static BufferedImage picture(String word) {
        // A 600×160 white canvas with the word in 72-point bold black, drawn at baseline y = 110
        // so the glyphs fit inside the 160-pixel height.
        BufferedImage image = new BufferedImage(600, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 600, 160);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 72));
        g.drawString(word, 30, 110);
        g.dispose();
        return image;
    }

    static File png(File dir, String word) throws IOException {
        File file = new File(dir, "word.png");
        ImageIO.write(picture(word), "png", file);
        return file;
    }

    static File scannedPdf(File dir, String word) throws IOException {
        File file = new File(dir, "scanned.pdf");
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                // The image is the page's only content, scaled into a 450×120 box at (50, 500).
                // The PDF has no text layer, so its content can come only from OCR.
                content.drawImage(LosslessFactory.createFromImage(doc, picture(word)), 50, 500, 450, 120);
            }
            doc.save(file);
        }
        return file;
    }

    /**
     * The arguments alternate entry name and text, so they must come in pairs. Entry names are
     * written as given, including subfolders and paths that lead outside.
     */
    static File zip(File dir, String... namesAndTexts) throws IOException {
        File file = new File(dir, "bundle.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }
}
