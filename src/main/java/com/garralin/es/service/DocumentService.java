package com.garralin.es.service;

import com.garralin.es.dto.PdfParseResult;
import com.garralin.es.entity.DocumentBean;

import java.io.File;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * save takes an upload and returns a list, while file2Doc maps one file to one DocumentBean;
 * forContent has an overload with and without baiduOcr.
 */
public interface DocumentService {

    List<DocumentBean> save(MultipartFile multipartFile);

    DocumentBean file2Doc(File file);

    String saveDocs(String path, String username, String password, String suffixes);

    void update(String id, MultipartFile multipartFile);

    void delete(String id);

    String bulk(String datasource, String dsType, String tables, String fieldsMapping, String type);

    void doBulk(String datasource, String dsType, String table, String fieldsMapping, String type);

    void save(DocumentBean documentBean);

    DocumentBean findOne(String id);

    int doSaveDocs(String path, String username, String password, String suffixes);

    List<String> forContent(File file, boolean baiduOcr);

    List<String> forContent(File file);

    /**
     * start and end, or the comma-separated pages, bound the part of the PDF parsed; ocr reads
     * the rendered pages instead of the PDF's text.
     */
    PdfParseResult forPdf(File file, int start, int end, String pages, boolean ocr);

}
