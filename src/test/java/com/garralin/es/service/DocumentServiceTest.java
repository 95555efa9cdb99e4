/*
 * Tests DocumentService on uploaded and local files. Each upload returns a list of DocumentBeans,
 * one per file or one per zip entry, holding the extracted text, the file name and the type "doc".
 * The tests then find, update and delete them through the DOC index. PDFs can be read page by page
 * from their text layer or by OCR, and images and scanned PDFs are read by OCR in Chinese and
 * English.
 */
package com.garralin.es.service;

import static com.garralin.es.service.DocumentFiles.dir;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.garralin.es.EsTestSupport;
import com.garralin.es.constant.ObjectType;
import com.garralin.es.dto.PdfParseResult;
import com.garralin.es.dto.SearchCondition;
import com.garralin.es.dto.SearchKeyword;
import com.garralin.es.dto.SearchParam;
import com.garralin.es.entity.DocumentBean;
import com.garralin.es.helper.EsEntityHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.web.multipart.MultipartFile;

class DocumentServiceTest extends EsTestSupport {

    @Resource
    private DocumentService documentService;
    @Resource
    private EsEntityHelper esEntityHelper;

    /**
     * JUnit creates a new instance for each test method, so each test writes its files into its
     * own folder.
     */
    private final File dir = dir();

    static MultipartFile upload(File file) throws IOException {
        // The multipart field is named "file", keeps the file's own name, and has no content type,
        // so any type detection must work from the name or the bytes.
        return new MockMultipartFile("file", file.getName(), null, Files.readAllBytes(file.toPath()));
    }

    /**
     * Refreshes the document index, then runs a keyword search on DOC and returns the total hit
     * count.
     */
    private long found(String keyword) {
        refresh(DocumentBean.class);
        SearchKeyword searchKeyword = new SearchKeyword();
        searchKeyword.setKeyword(keyword);
        return esEntityHelper.query(searchKeyword, new SearchCondition(), new SearchParam(), ObjectType.DOC).getHits().getTotalHits().value;
    }

    @Test
    void uploadsAreIndexedFoundUpdatedAndDeleted() throws IOException {
        // The two-page PDF yields one bean whose content holds both page texts.
        DocumentBean pdf = documentService.save(upload(DocumentFiles.pdf(dir, "alpha report", "bravo summary"))).get(0);
        assertThat(pdf.getContent()).contains("alpha report", "bravo summary");
        assertThat(pdf.getName()).isEqualTo("pages.pdf");
        assertThat(pdf.getType()).isEqualTo("doc");
        assertThat(found("bravo")).isGreaterThanOrEqualTo(1);

        // The zip gives one bean per entry, including the entry in a subfolder.
        List<DocumentBean> zipped = documentService.save(upload(DocumentFiles.zip(dir, "one.txt", "charlie", "sub/two.txt", "delta")));
        assertThat(zipped).extracting(DocumentBean::getContent).containsExactlyInAnyOrder("charlie", "delta");

        // update replaces the document's content with the new file's text. An unknown id, or a
        // file with no text, is rejected with an error.
        documentService.update(pdf.getId(), upload(DocumentFiles.txt(dir, "new.txt", "echo")));
        assertThat(documentService.findOne(pdf.getId()).getContent()).isEqualTo("echo");
        assertThatThrownBy(() -> documentService.update("missing", upload(DocumentFiles.txt(dir, "x.txt", "x"))))
                .hasMessageContaining("未找到数据");
        assertThatThrownBy(() -> documentService.update(pdf.getId(), upload(DocumentFiles.txt(dir, "empty.txt", ""))))
                .hasMessageContaining("未解析到文档内容");

        documentService.delete(pdf.getId());
        assertThat(documentService.findOne(pdf.getId())).isNull();
    }

    @Test
    void aZipEntryOutsideTheStoreIsRefused() throws IOException {
        // ../evil.txt would land outside the extraction folder, so the whole upload is refused
        // even though ok.txt is harmless.
        File zip = DocumentFiles.zip(dir, "ok.txt", "fine", "../evil.txt", "bad");
        assertThatThrownBy(() -> documentService.save(upload(zip))).hasMessageContaining("压缩包条目路径无效");
    }

    @Test
    void saveBeanReadsItsPathAndFile2DocReadsTheFile() throws IOException {
        DocumentBean bean = new DocumentBean();
        bean.setPath(DocumentFiles.docx(dir, "foxtrot letter").getAbsolutePath());
        // save reads the file named by path, fills in the content, and sets the generated id on
        // the same bean, which findOne then uses.
        documentService.save(bean);
        assertThat(documentService.findOne(bean.getId()).getContent()).isEqualTo("foxtrot letter");

        DocumentBean doc = documentService.file2Doc(DocumentFiles.txt(dir, "a.txt", "golf\n\nhotel"));
        // Blank lines are dropped: "golf\n\nhotel" becomes golf and hotel joined by the platform
        // line separator.
        assertThat(doc.getContent()).isEqualTo("golf" + System.lineSeparator() + "hotel");
        assertThat(doc.getTime()).isNotNull();
    }

    @Test
    void forPdfReadsChosenPagesAsTextOrByOcr() throws IOException {
        File pdf = DocumentFiles.pdf(dir, "alpha report", "bravo summary", "third page");
        // Arguments: file, first page, last page, a page list, and OCR on or off. With 0, 0 and
        // "2", only page 2 is read, and its content is a list of lines.
        PdfParseResult page2 = documentService.forPdf(pdf, 0, 0, "2", false);
        assertThat(page2.isFromOcr()).isFalse();
        assertThat(page2.getPdfPages()).hasSize(1);
        assertThat(page2.getPdfPages().get(0).getPage()).isEqualTo(2);
        assertThat(page2.getPdfPages().get(0).getContent()).containsExactly("bravo summary");

        // With no page list, 2 and 3 select an inclusive range, so two pages come back.
        PdfParseResult range = documentService.forPdf(pdf, 2, 3, null, false);
        assertThat(range.getPdfPages()).extracting(p -> p.getPage()).containsExactly(2, 3);

        // The list "3,1" comes back in ascending order, 1 then 3, and OCR reads the rendered text
        // of page 1.
        PdfParseResult ocr = documentService.forPdf(pdf, 0, 0, "3,1", true);
        assertThat(ocr.isFromOcr()).isTrue();
        assertThat(ocr.getPdfPages()).extracting(p -> p.getPage()).containsExactly(1, 3);
        assertThat(String.join(" ", ocr.getPdfPages().get(0).getContent())).contains("alpha");
    }

    @Test
    void picturesAndScannedPdfsAreReadByOcrInChineseAndEnglish() throws IOException {
        // forContent returns lines, so they are joined with spaces before checking. The Chinese
        // word goes through both the upload path and a scanned PDF.
        assertThat(String.join(" ", documentService.forContent(DocumentFiles.png(dir, "INVOICE 42")))).contains("INVOICE 42");
        assertThat(documentService.save(upload(DocumentFiles.png(dir, "河道管理处"))).get(0).getContent()).contains("河道管理处");
        assertThat(String.join(" ", documentService.forContent(DocumentFiles.scannedPdf(dir, "河道管理处")))).contains("河道管理处");
    }
}
