package com.garralin.es.service;

import com.garralin.es.dto.PdfParseResult;
import com.garralin.es.entity.DocumentBean;

import java.io.File;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * save takes an upload and returns a list, while file2Doc maps one file to one DocumentBean;
 * forContent has an overload with and without containImage.
 */
public interface DocumentService {

    List<DocumentBean> save(MultipartFile multipartFile);

    DocumentBean file2Doc(File file);

    String saveDocs(String doc, String type, String tag, String field);

    void update(String id, MultipartFile multipartFile);

    void delete(String id);

    String bulk(String indexName, String type, String tag, String field, String tagId);

    void doBulk(String indexName, String type, String tag, String field, String tagId);

    void save(DocumentBean documentBean);

    DocumentBean findOne(String id);

    int doSaveDocs(String doc, String type, String tag, String field);

    List<String> forContent(File file, boolean containImage);

    List<String> forContent(File file);

    /**
     * start and end bound the part of the PDF parsed; extractImg decides whether images are pulled
     * out.
     */
    PdfParseResult forPdf(File file, int start, int end, String password, boolean extractImg);

}
