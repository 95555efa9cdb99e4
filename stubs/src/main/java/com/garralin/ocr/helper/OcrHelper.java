package com.garralin.ocr.helper;

import cn.hutool.core.text.CharSequenceUtil;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.parser.ocr.TesseractOCRConfig;
import org.apache.tika.parser.ocr.TesseractOCRParser;
import org.apache.tika.sax.BodyContentHandler;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the maker's OCR library (not served by any registry). Baidu's cloud OCR is not
 * rebuilt: every image is recognised by the local Tesseract through Tika, whatever useBaidu says.
 */
@Component
public class OcrHelper {

    @Value("${ocr.use-baidu:false}")
    public boolean useBaidu;

    @Value("${ocr.pdf-zoom:2}")
    private float pdfZoom;

    @Value("${ocr.language:chi_sim+eng}")
    private String language;

    public float getPdfZoom() {
        return pdfZoom;
    }

    /**
     * The non-blank text lines recognised in the image.
     */
    public List<String> forImgResult(File img, boolean baidu) {
        TesseractOCRConfig config = new TesseractOCRConfig();
        config.setLanguage(language);
        // no spaces between Chinese characters; a space seen in the picture stays
        config.setPreserveInterwordSpacing(true);
        ParseContext context = new ParseContext();
        context.set(TesseractOCRConfig.class, config);
        BodyContentHandler handler = new BodyContentHandler(-1);
        try (InputStream in = Files.newInputStream(img.toPath())) {
            new TesseractOCRParser().parse(in, handler, new Metadata(), context);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return Arrays.stream(handler.toString().split("\r?\n")).map(String::trim)
                .filter(CharSequenceUtil::isNotBlank).collect(Collectors.toList());
    }
}
